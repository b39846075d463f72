/*
 * Builds a group of randomly chosen units whose combined value reaches a target, and orders groups
 * by that total value. getRandomGroup keeps drawing units at the current tech level until the sum
 * meets or passes the target, so the result may overshoot it.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.utils.Array;

import org.alvania.superior.Unit;
import org.alvania.superior.modules.TechLevel;

public class RandomGroup implements Comparable<RandomGroup> {

    /**
     * Each new instance adds itself to its own list in the constructor.
     */
    public Array<RandomGroup> randomWaves = new Array<RandomGroup>();
    private boolean escortWave = false;


    public static void initialize() {
    }

    public RandomGroup() {
        randomWaves.add(this);
    }

    public static RandomGroup getRandomGroup(int waveValue) {
        RandomGroup wave = new RandomGroup();
        int currentValue = 0;
        // A target of zero or less returns an empty group. For example, a target of 10 with units
        // worth 4 each gives three units totalling 12.
        while (currentValue < waveValue) {
            Unit unit = Unit.randomUnit(waveValue, TechLevel.calculateTechLevel());
            currentValue += unit.getValue();
            wave.add(unit);
        }
        return wave;
    }

    public Array<Unit> units = new Array<Unit>();

    private RandomGroup add(Unit unit) {
        units.add(unit);
        return this;
    }

    private RandomGroup setEscort(boolean escort) {
        escortWave = escort;
        return this;
    }

    public boolean isEscortWave() {
        return escortWave;
    }

    private RandomGroup add(Unit unit, int n) {
        for (int i = 0; i < n; i++) units.add(unit);
        return this;
    }

    public int getValue() {
        int total = 0;
        for (int i = 0; i < units.size; i++) {
            total += units.get(i).getValue();
        }
        return total;
    }

    /**
     * Orders groups by total unit value, lowest first.
     */
    @Override
    public int compareTo(RandomGroup x) {
        return getValue() - x.getValue();
    }

    @Override
    public String toString() {
        String s = "";
        for (Unit unit : units) {
            s += unit.toString() + "\n";
        }
        return s;
    }
    

}
