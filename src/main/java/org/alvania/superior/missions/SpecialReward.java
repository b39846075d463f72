/*
 * Unlocks one structure type in the shop as the prize for a special sector, and shows a pop-up
 * announcing it. The copy constructor carries the type over, and verifyIntegrity rejects a reward
 * with no type.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.utils.GdxRuntimeException;

import org.alvania.superior.StructureModel;
import org.alvania.superior.data.Shop;
import org.alvania.superior.menu.PopUpMenu;

public class SpecialReward {
    private StructureModel.Type structType;

    /**
     * Leaves the type null, which verifyIntegrity rejects until a type is set.
     */
    public SpecialReward() {

    }

    public SpecialReward(StructureModel.Type structType) {
        this.structType = structType;
    }

    public SpecialReward(SpecialReward specialReward) {
        structType = specialReward.getStructType();
    }

    /**
     * Does nothing if the model can already be bought, so giving the same reward twice shows only
     * one pop-up.
     */
    public void giveReward() {
        StructureModel model = structType.getModel();
        if (Shop.isItemBuyable(model) == false) {
            Shop.addStructureToShop(structType);
            PopUpMenu.show("Unlocked New Unit\n" + StructureModel.getModelInfoString(model));
        }
    }



    public void verifyIntegrity() {
        if (structType == null) throw new GdxRuntimeException("SpecialReward failed integrity check: " + this);
    }

    public StructureModel.Type getStructType() {
        return structType;
    }

    @Override
    public String toString() {
        return String.format("SpecialReward - %s", structType);
    }
}
