/*
 * Subclass of DebugMenu that adds no members and inherits all its behaviour.
 */
package org.alvania.superior.menu;

public class MockDebugMenu extends DebugMenu {
}
