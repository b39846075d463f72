package org.alvania.superior.menu;

// TEMPORARY placeholder
public class UnitMenu extends AbstractMenu {
    public int selectedIndex;
}
