package mivalia;

/**
 * Enumeration of all possible node types in an Algebra tree.
 *
 */
public enum NodeType {

	RESTRICTION,
	PROJECTION, 
	JOIN, 
	DISTINCT, 
	GROUPBY, 
	ORDERBY, 
	RELATION,
	UNION, 
	INTERSECTION, 
	MINUS,
	PRODUCT,
	RENAME,
	DIVISION
}
