package org.alvania.superior.menu;

// TEMPORARY placeholder
public class ModifyMenu extends AbstractMenu {
}
