package mivalia;

import java.io.Serializable;

import javax.swing.JToggleButton;

/**
 * Common superclass of the plan editor nodes (LogicTreeNode, PhysicalTreeNode).
 * A node is a toggle button: selecting it makes it the editor's current selection,
 * and it is saved with the plan through object serialization.
 */
public abstract class TreeNode extends JToggleButton implements Serializable {
	/**
	 * Kept fixed so that plans saved earlier still deserialize; changing it makes older saved
	 * plans fail to load.
	 */
	private static final long serialVersionUID = 2519634728837404417L;
}
