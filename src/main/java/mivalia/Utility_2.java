/*
 * Static helpers for query plan trees, written once for LogicTreeNode and once for
 * PhysicalTreeNode: traversal, attribute-name handling, alias resolution, type lookup, equi-join
 * derivation, and a few string and image utilities. Attribute names are handled as "prefix.name"
 * strings, which prefix and suffix split at the first dot. Most lookups start from visit (a
 * post-order node list) or getLeafs (leaves from left to right). getAlias and getAliasFromOld walk
 * projection, distinct and group-by nodes to map names in each direction, and findOriginal and
 * findAlias repeat them to follow alias chains. getAttributeTypes and the
 * generateEquiJoinCondition methods build on those results together with the GC_SYS* catalog
 * classes. getLeafs rewrites the level of every node it reaches, so each helper that calls it
 * renumbers the subtree it is given, and generateEquiJoinCondition also records index pairs in the
 * join node's corr field.
 */
package mivalia;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSFOREIGNKEYS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSREF;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

public class Utility_2 {
	/**
	 * Orders nodes by descending level, using the levels that getLeafs writes. For nodes at levels
	 * 1 and 3, compare(level-1 node, level-3 node) returns 3 - 1 = 2, so the level-3 node sorts
	 * first.
	 */
	private class SortNodesByLevel implements Comparator<LogicTreeNode>{
		public int compare(LogicTreeNode n1, LogicTreeNode n2){
			return n2.getLevel() - n1.getLevel();
		}
	}
	
	/**
	 * Post-order visit: children first, then the node itself.
	 */
	public static LinkedList<LogicTreeNode> visit(LogicTreeNode root){
		// Each call builds a fresh list and appends each child's whole result before the node
		// itself. For a root with leaf children L and R the result is [L, R, root]. root must not
		// be null, because its children are read before any check.
		LinkedList<LogicTreeNode> nodes = new LinkedList<LogicTreeNode>();
		if (root.getLeft() != null )
			nodes.addAll(visit(root.getLeft()));
		if (root.getRight() != null )
			nodes.addAll(visit(root.getRight()));
		nodes.add(root);
		return nodes;
	}
	
	/**
	 * Post-order visit: children first, then the node itself.
	 */
	public static LinkedList<PhysicalTreeNode> visit(PhysicalTreeNode root){
		// Same post-order walk as the LogicTreeNode overload. getAlias iterates in this order and
		// stops at the first match, so the match nearest the leaves wins.
		LinkedList<PhysicalTreeNode> nodes = new LinkedList<PhysicalTreeNode>();
		if (root.getLeft() != null )
			nodes.addAll(visit(root.getLeft()));
		if (root.getRight() != null )
			nodes.addAll(visit(root.getRight()));
		nodes.add(root);
		return nodes;
	}
	
	/**
	 * Qualifies every name in node.attributes in place, so prefix "E" turns "salary" into
	 * "E.salary". The list changes only through set at the running index, which keeps the iterator
	 * valid. A name that already has a prefix gains another one, so "E.salary" would become
	 * "E.E.salary".
	 */
	public static void addPrefix(LogicTreeNode node, String prefix){
		Iterator<String> i = node.attributes.iterator();		
		String thisAttribute = "";
		int index = 0;
		while (i.hasNext()){
			thisAttribute = (String) i.next();			
			thisAttribute = prefix + "." + thisAttribute;
			node.attributes.set(index, thisAttribute);
			index = index + 1;
		}	
	}
	
	/**
	 * Physical-tree twin of the method above, with the same in-place rewrite and the same nesting
	 * when applied twice.
	 */
	public static void addPrefix(PhysicalTreeNode node, String prefix){
		Iterator<String> i = node.attributes.iterator();		
		String thisAttribute = "";
		int index = 0;
		while (i.hasNext()) {
			thisAttribute = i.next();			
			thisAttribute = prefix + "." + thisAttribute;
			node.attributes.set(index, thisAttribute);
			index = index + 1;
		}	
	}
		
	public static String myReplaceAllToken(String search, String replaceWith, String toReplace){
		String res = toReplace;		
		int index = res.indexOf(search);
		boolean precede = false, segue = false;
		while(index != -1) {
			precede = false;
			segue = false;
			// A match that ends at the last character counts as bounded on the right.
			if (index + search.length() < res.length()) {
				if ("+-*/^()><=, \n".indexOf(res.charAt(index + search.length())) != -1){
					segue = true;
				}
			}
			else
				segue = true;
			// A match at index 0 counts as bounded on the left.
			if (index > 0) {
				if ("+-*/^()><=, \n".indexOf(res.charAt(index - 1)) != -1) {
					precede = true;
				}
			}
			else
				precede = true;
		
			int oldindex = index;
		
			if (segue && precede){
				res = res.substring(0, index) + replaceWith + res.substring(index + search.length(), res.length());
				// The next search runs on the tail after the inserted text, so a replacement that
				// itself contains search is never matched again; the tail offset is then added
				// back. When the tail has no match, indexOf gives -1 and index becomes exactly
				// oldindex + replaceWith.length() - 1, which the check below turns into -1 to end
				// the loop.
				index = res.substring(index + replaceWith.length()).indexOf(search) + index + replaceWith.length();
				if (index == oldindex + replaceWith.length() - 1) {
					index = -1;
				}
			}
			else {
				// Skips a non-token match the same way, resuming after the rejected occurrence. A
				// miss yields oldindex + search.length() - 1, which the check below turns into -1
				// to end the loop.
				index = res.substring(index + search.length()).indexOf(search) + index + search.length();
				if (index == oldindex + search.length() - 1){
					index = -1;
				}
			}
		}
		return res;
	}
	
	/**
	 * Replaces every occurrence literally through String.replace, with no regex and no
	 * token-boundary check. So search "a" also changes the "a" inside "ab".
	 */
	public static String myReplaceAll(String search, String replaceWith, String toReplace){
		String res = toReplace;		
		res = res.replace(search, replaceWith);
		return res;
	}
	
	/**
	 * Replaces only the first literal occurrence, and returns the input unchanged when there is
	 * none. Example: search "E", replacement "EMP", input "E.id" gives "EMP.id".
	 */
	public static String myReplaceFirst(String search, String replaceWith, String toReplace){
		String res = toReplace;		
		int replacefrom = res.indexOf(search);
		int replaceto = replacefrom + search.length();
		if (replacefrom != -1)
			res = res.substring(0, replacefrom) + replaceWith +	res.substring(replaceto, res.length());
		return res;
	}
	
	/**
	 * Returns one catalog type name per input attribute, in input order, unless an exception from
	 * a catalog lookup or a recursive call escapes. Each attribute is first resolved through the
	 * alias chain. It is then typed either from a base table with GC_SYSCOLS.getType(column,
	 * table) or, for names produced by projections and aggregates, from the expression behind
	 * them.
	 */
	public static LinkedList<String> getAttributeTypes
	(LinkedList<String> attributes, LogicTreeNode root) throws Exception{		
		LinkedList<String> res = new LinkedList<String>();		
		Iterator<String> i = attributes.iterator();
		while (i.hasNext()) {
			String thisAttr = (String) i.next();								
			int puntoIdx = thisAttr.indexOf('.');
			String prefix, name;
			// Qualified names follow the alias chain, and the result is split at its first dot
			// into a correlation or table prefix and a column name.
			if (puntoIdx != -1) {
				String alias = findOriginal(thisAttr, root);
				if (!alias.equals(""))									
					thisAttr = alias;
				prefix = prefix(thisAttr);
				name = suffix(thisAttr);
			}
			else {			
				prefix = "";
				// For an unqualified name that the alias chain maps to something else, the type of
				// that target is used through a one-element recursive call.
				name = findOriginal(thisAttr, root);
				if (!name.equals(thisAttr)) {
					LinkedList<String> exprAttrs = new LinkedList<String>();
					exprAttrs.add(name);
					res.add((String)getAttributeTypes(exprAttrs, root).getFirst());
					continue;				
				}
				if (name.equals(""))
					name = thisAttr;
				else
					name = suffix(name);
				
				// Otherwise every leaf's attributes are searched, after alias resolution, for a
				// name whose column part equals name and whose prefix differs from its column
				// part, which rules out names without a dot. Derived _Projection and _AGGREGATE
				// owners are skipped. The first candidate whose catalog lookup succeeds supplies
				// the type; a failing lookup is ignored and the search goes on.
				boolean found = false;			
				LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
				getLeafs(root, leafs ,0);
				Iterator<LogicTreeNode> z = leafs.iterator();
//				bring names of all the attributes and look for correct one			
				while (z.hasNext() && !found) {
					Iterator<String> k = z.next().getAttributes().iterator();
					while (k.hasNext() && !found) {					
						String thisChildAttr = findOriginal((String) k.next(), root);								
						if ((suffix(thisChildAttr).equals(name)) &&
								!(prefix(thisChildAttr).equals(suffix(thisChildAttr))) 
								&& !(prefix(thisChildAttr).startsWith("_Projection")) &&
										!(prefix(thisChildAttr).startsWith("_AGGREGATE"))){
							prefix = prefix(thisChildAttr);
							try {																
								res.add(GC_SYSCOLS.getType(name, prefix).toString());
								found = true;
							} catch (Exception e) {}
						}
					}
				}
				// attribute found?
				if (found)
					continue;
//				continue like this in case the attribute found is a derived one
			}
			
			// For a derived column, name holds the projection's expression text. If the expression
			// mentions no attribute, as with "5*2" or "'abc'", the type is varchar when the full
			// name contains a quote and integer otherwise. If it does mention attributes, the type
			// of the first one stands for the whole expression, so "price*2" takes the type of
			// price.
			if (thisAttr.startsWith("_Projection")) {				
				LinkedList<String> exprAttrs = Utility_2.getExpressionAttributes(name);
				if (exprAttrs.isEmpty()) {					
					if (thisAttr.contains("'")){
						res.add("varchar");
					}
					else 
						res.add("integer");
				}
				else 
					res.add((String) getAttributeTypes(exprAttrs, root).getFirst());
			}
			else if (thisAttr.startsWith("_AGGREGATE")) {
				// COUNT, AVG and SUM results are typed integer by name prefix alone. For other
				// functions the first token is the function and the second is its argument:
				// "MAX(E.salary)" splits into "MAX" and "E.salary", since the dot is not a
				// delimiter. That argument is typed recursively after any derived-column prefix is
				// removed.
				if (name.startsWith("COUNT") || name.startsWith("AVG") || name.startsWith("SUM"))
					res.add("integer");
				else {					
					StringTokenizer st = new StringTokenizer(name, "+-*/^()><=, \n");
					st.nextToken();
					LinkedList<String> one = new LinkedList<String>();
					String firstAttr = st.nextToken();
					if (firstAttr.startsWith("_Projection") || firstAttr.startsWith("_AGGREGATE"))
						firstAttr = suffix(firstAttr);
					one.add(firstAttr);				
					res.add(getAttributeTypes(one,root).getFirst());
				}
			}
			else {
				// For a base column, the correlation is mapped to its table through the leaves,
				// and a prefix that matches no correlation is used as a table name as it is. The
				// result is "unknown" only when this yields an empty table name, as for an
				// unqualified name that matched no leaf attribute.
				prefix = getTableFromCorrelation(prefix, root);
				if (prefix.equals(""))
					res.add("unknown");
				else 
					res.add(GC_SYSCOLS.getType(name, prefix).toString());
			}	
		}
		return res;
	}	
	
	/**
	 * Scans the leaves from left to right and returns the table of the first leaf whose
	 * correlation equals corr. With no such leaf, corr itself is returned, so a name that is
	 * already a table passes through. Example: with a leaf for table EMPLOYEE correlated as "E",
	 * "E" yields "EMPLOYEE". getLeafs renumbers the levels under root as a side effect.
	 */
	public static String getTableFromCorrelation(String corr, LogicTreeNode root) {
		LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
		LogicTreeNode thisLeaf;
		getLeafs(root, leafs, 0);
		Iterator<LogicTreeNode> i = leafs.iterator();
		while (i.hasNext()) {
			thisLeaf = i.next();
			if (thisLeaf.getCorrelation() != null && thisLeaf.getCorrelation().equals(corr))
				return thisLeaf.getTableName();
		}
		return corr;
	}
	
	/**
	 * Physical-tree version with the same first-match and pass-through rules.
	 */
	public static String getTableFromCorrelation(String corr, PhysicalTreeNode root) {
		LinkedList<PhysicalTreeNode> leafs = new LinkedList<PhysicalTreeNode>();
		PhysicalTreeNode thisLeaf;
		getLeafs(root, leafs, 0);
		Iterator<PhysicalTreeNode> i = leafs.iterator();
		while (i.hasNext()) {
			thisLeaf = i.next();
			if (thisLeaf.getCorrelation() != null && thisLeaf.getCorrelation().equals(corr))
				return thisLeaf.getTableName();
		}
		return corr;
	}
	
	/**
	 * Physical-tree counterpart of the method above, with the same resolution order and the same
	 * fallbacks to varchar, integer and unknown. Alias chains and leaves are taken from physical
	 * nodes, whose alias lookup checks only projection and group-by nodes.
	 */
	public static LinkedList<String> getAttributeTypes
	(LinkedList<String> attributes, PhysicalTreeNode root) throws Exception{		
		LinkedList<String> res = new LinkedList<String>();		
		Iterator<String> i = attributes.iterator();
		while (i.hasNext()) {
			String thisAttr = (String) i.next();								
			int puntoIdx = thisAttr.indexOf('.');
			String prefix, name;
			if (puntoIdx != -1) {
				String alias = findOriginal(thisAttr, root);
				if (!alias.equals(""))									
					thisAttr = alias;
				prefix = prefix(thisAttr);
				name = suffix(thisAttr);
			}
			else {			
				prefix = "";
				name = findOriginal(thisAttr, root);
				if (!name.equals(thisAttr)) {
					LinkedList<String> exprAttrs = new LinkedList<String>();
					exprAttrs.add(name);
					res.add((String)getAttributeTypes(exprAttrs, root).getFirst());
					continue;				
				}
				if (name.equals(""))
					name = thisAttr;
				else
					name = suffix(name);
				
				boolean found = false;			
				LinkedList<PhysicalTreeNode> leafs = new LinkedList<PhysicalTreeNode>();
				getLeafs(root, leafs ,0);
				Iterator<PhysicalTreeNode> z = leafs.iterator();
//				bring names of all the attributes and look for correct one			
				while (z.hasNext() && !found) {
					Iterator<String> k = z.next().getAttributes().iterator();
					while (k.hasNext() && !found) {					
						String thisChildAttr = findOriginal((String) k.next(), root);								
						if ((suffix(thisChildAttr).equals(name)) &&
								!(prefix(thisChildAttr).equals(suffix(thisChildAttr))) 
								&& !(prefix(thisChildAttr).startsWith("_Projection")) &&
										!(prefix(thisChildAttr).startsWith("_AGGREGATE"))){
							prefix = prefix(thisChildAttr);
							try {																
								res.add(GC_SYSCOLS.getType(name, prefix).toString());
								found = true;
							} catch (Exception e) {}
						}
					}
				}
				// attribute found?
				if (found)
					continue;
//				continue like this in case the attribute found is a derived one
			}
			
			if (thisAttr.startsWith("_Projection")) {				
				LinkedList<String> exprAttrs = Utility_2.getExpressionAttributes(name);
				if (exprAttrs.isEmpty()) {					
					if (thisAttr.contains("'")){
						res.add("varchar");
					}
					else 
						res.add("integer");
				}
				else 
					res.add((String) getAttributeTypes(exprAttrs, root).getFirst());
			}
			else if (thisAttr.startsWith("_AGGREGATE")) {
				if (name.startsWith("COUNT") || name.startsWith("AVG") || name.startsWith("SUM"))
					res.add("integer");
				else {					
					StringTokenizer st = new StringTokenizer(name, "+-*/^()><=, \n");
					st.nextToken();
					LinkedList<String> one = new LinkedList<String>();
					String firstAttr = st.nextToken();
					if (firstAttr.startsWith("_Projection") || firstAttr.startsWith("_AGGREGATE"))
						firstAttr = suffix(firstAttr);
					one.add(firstAttr);				
					res.add(getAttributeTypes(one,root).getFirst());
				}
			}
			else {
				prefix = getTableFromCorrelation(prefix, root);
				if (prefix.equals(""))
					res.add("unknown");
				else 
					res.add(GC_SYSCOLS.getType(name, prefix).toString());
			}	
		}
		return res;
	}	
	
	/**
	 * Walks depth-first, left child before right, so leaves are added from left to right. Every
	 * node reached, inner nodes included, gets its depth through setLevel, counting from level at
	 * node. For a root with two leaf children called with 0, the root gets 0, both leaves get 1,
	 * and the list receives [left, right]. A null node adds nothing, so a node with only one child
	 * is handled.
	 */
	public static void getLeafs(LogicTreeNode node, LinkedList<LogicTreeNode> leafs, int level) {		
		if (node == null)
			return;
		node.setLevel(level);		
		if (node.getLeft() == null && node.getRight() == null)
			leafs.add(node);
		else {
			getLeafs(node.getLeft(), leafs, level + 1);
			getLeafs(node.getRight(), leafs, level + 1);
		}
	}
	
	/**
	 * Same walk and level numbering for physical nodes; calling it on a subtree with 0 renumbers
	 * that subtree from its own root.
	 */
	public static void getLeafs(PhysicalTreeNode node, LinkedList<PhysicalTreeNode> leafs, int level) {		
		if (node == null)
			return;
		node.setLevel(level);			
		if (node.getLeft() == null && node.getRight() == null)
			leafs.add(node);
		else {
			getLeafs(node.getLeft(), leafs, level + 1);
			getLeafs(node.getRight(), leafs, level + 1);
		}
	}
	
	/**
	 * Maps an attribute to the name it has in an enclosing distinct, projection or group-by node.
	 * Only the part after the first dot is offered to each node, so the attribute's own prefix
	 * does not limit the match. Nodes are tried in post-order, and the first one that returns a
	 * non-empty alias wins, giving "aliasprefix.alias"; if none does, the empty string is
	 * returned.
	 */
	public static String getAlias (String attribute, LogicTreeNode root){
		LinkedList<LogicTreeNode> nodes = visit(root);
		Iterator<LogicTreeNode> i = nodes.iterator();				
		String alias = "";
		String aliasprefix = "";
		while (i.hasNext()) {
			LogicTreeNode thisNode = i.next();
			if (thisNode instanceof LogicNodeDistinct) {				
				LogicNodeDistinct thisDistinctNode = (LogicNodeDistinct) thisNode;
				String name = suffix(attribute);					       
				alias = thisDistinctNode.getAlias(name);
				if (!alias.equals(""))									
					aliasprefix = thisDistinctNode.getAliasPrefix(name);
				if (!alias.equals(""))					
					return (aliasprefix + "." + alias);
			}	
			if (thisNode instanceof LogicNodeProjection) {				
				LogicNodeProjection thisProjectionNode = (LogicNodeProjection) thisNode;
				String name = suffix(attribute);					       
				alias = thisProjectionNode.getAlias(name);
				if (!alias.equals(""))									
					aliasprefix = thisProjectionNode.getAliasPrefix(name);
				if (!alias.equals(""))					
					return (aliasprefix + "." + alias);
			}	
			if (thisNode instanceof LogicNodeGroupBy) {				
				LogicNodeGroupBy thisGroupByNode = (LogicNodeGroupBy) thisNode;
				String name = suffix(attribute);					       
				alias = thisGroupByNode.getAlias(name);
				if (!alias.equals(""))									
					aliasprefix = thisGroupByNode.getAliasPrefix(name);
				if (!alias.equals(""))					
					return (aliasprefix + "." + alias);
			}	
		}			
		return alias;
	}
	
	/**
	 * Applies getAlias repeatedly and returns the last non-empty name, or the input when the first
	 * lookup finds nothing. The non-empty seed makes the loop run at least once. The loop also
	 * stops when a lookup returns the same value as the one before, so a name that maps to itself
	 * ends the walk. Example: "x" maps to "T.a"; if "a" has no alias, the next lookup is empty and
	 * "T.a" is returned.
	 */
	public static String findOriginal (String attribute, LogicTreeNode root) {
		String tryalias = "alias";
		String alias = attribute;
		String oldalias = "";
		while (!tryalias.equals("")) {
			tryalias = getAlias(alias, root);
			if (!tryalias.equals(""))
				alias = tryalias;
			if (tryalias.equals(oldalias))
				break;			
			oldalias = tryalias;
		}
		return alias;	
	}
	
	/**
	 * Physical version of getAlias. It consults only projection and group-by nodes, in post-order,
	 * with the same suffix-only matching and first-match rule.
	 */
	public static String getAlias (String attribute, PhysicalTreeNode root){
		LinkedList<PhysicalTreeNode> nodes = visit(root);
		Iterator<PhysicalTreeNode> i = nodes.iterator();				
		String alias = "";
		String aliasprefix = "";
		while (i.hasNext()) {
			PhysicalTreeNode thisNode = i.next();			
			if (thisNode instanceof PhysicalNodeProjection) {				
				PhysicalNodeProjection thisProjectionNode = (PhysicalNodeProjection) thisNode;
				String name = suffix(attribute);					       
				alias = thisProjectionNode.getAlias(name);
				if (!alias.equals(""))									
					aliasprefix = thisProjectionNode.getAliasPrefix(name);
				if (!alias.equals(""))					
					return (aliasprefix + "." + alias);
			}	
			if (thisNode instanceof PhysicalNodeGroupBy) {				
				PhysicalNodeGroupBy thisGroupByNode = (PhysicalNodeGroupBy) thisNode;
				String name = suffix(attribute);					       
				alias = thisGroupByNode.getAlias(name);
				if (!alias.equals(""))									
					aliasprefix = thisGroupByNode.getAliasPrefix(name);
				if (!alias.equals(""))					
					return (aliasprefix + "." + alias);
			}	
		}			
		return alias;
	}
	
	/**
	 * Returns the first attribute named in expression that the node's input lacks, or the empty
	 * string when all are present or the expression names none. The input is the left child's
	 * attribute list, or the right child's when there is no left child. When the node has no
	 * children and the expression names at least one attribute, "all" is returned. A match is
	 * exact or against the column part of a qualified attribute, so "salary" is found in
	 * ["E.salary"] but "E.salary" is not found in ["salary"].
	 */
	public static String checkExpression(String expression, LogicTreeNode root) {
		LinkedList<String> exprAttributes = getExpressionAttributes(expression);		
		Iterator<String> i = exprAttributes.iterator();
		String thisExprAttribute;		
		boolean found = false;
		while (i.hasNext()) {			
			thisExprAttribute = (String) i.next();					
			Iterator<String> j;
			if (root.getLeft() != null)
				j = root.getLeft().getAttributes().iterator();
			else if (root.getRight() != null)
				j = root.getRight().getAttributes().iterator();
			else 
				return "all";
			found = false;
			while (j.hasNext()) {
				String thisAttribute = (String) j.next();
				if (thisExprAttribute.equals(thisAttribute) ||
						thisExprAttribute.equals(suffix(thisAttribute))) {
					found = true;					
				}
			}		
			if (!found)
				return thisExprAttribute;	
		}
		return "";
	}
	
	/**
	 * Same check for physical nodes, except that the tokens between, and, or (in any case), which
	 * getExpressionAttributes keeps, count as present. So a condition such as "x BETWEEN 1 AND 5"
	 * comes down to checking x.
	 */
	public static String checkExpression(String expression, PhysicalTreeNode root) {
		LinkedList<String> exprAttributes = getExpressionAttributes(expression);		
		Iterator<String> i = exprAttributes.iterator();
		String thisExprAttribute;		
		boolean found = false;
		while (i.hasNext()) {			
			thisExprAttribute = (String) i.next();					
			Iterator<String> j;
			if (root.getLeft() != null)
				j = root.getLeft().getAttributes().iterator();
			else if (root.getRight() != null)
				j = root.getRight().getAttributes().iterator();
			else 
				return "all";
			found = false;
			while (j.hasNext()) {
				String thisAttribute = (String) j.next();
				if (thisExprAttribute.equals(thisAttribute) ||
						thisExprAttribute.equals(suffix(thisAttribute))
						|| thisExprAttribute.toLowerCase().equals("between") ||
						thisExprAttribute.toLowerCase().equals("and") ||
						thisExprAttribute.toLowerCase().equals("or")) {
					found = true;					
				}
			}		
			if (!found)
				return thisExprAttribute;	
		}
		return "";
	}
	
	/**
	 * Splits on operators, parentheses, comparison signs, comma, space, newline and the digits
	 * 0-9, so numeric literals vanish. Tokens equal, ignoring case, to an entry of
	 * Constants.aggregationFunctions are dropped, and so are tokens wrapped in single quotes.
	 * Everything else, keywords and duplicates included, is returned in order. Example: "price*2 +
	 * tax" yields ["price", "tax"], and "'abc'" yields an empty list.
	 */
	public static LinkedList<String> getExpressionAttributes(String expression) {
		LinkedList<String> res = new LinkedList<String>();
		StringTokenizer st = new StringTokenizer(expression, "+-*/^()><=, \n0123456789", false);
		boolean found = false;
		while (st.hasMoreTokens()) {			
			found = false;
			String thisToken = st.nextToken();			
			for (int i = 0; i < Constants.aggregationFunctions.length; i++){
				if (Constants.aggregationFunctions[i].equalsIgnoreCase(thisToken)){
					found = true;
				}
			}
			if (thisToken.startsWith("\'") && thisToken.endsWith("\'"))
				found=true;
			if (!found) 		
				res.add(thisToken);			
		}
		return res;
	}
	
	/**
	 * Returns a new list with each entry cut to the part after its first dot, leaving the input
	 * untouched: ["E.id", "name"] gives ["id", "name"].
	 */
	public static LinkedList<String> mapSuffix(LinkedList<String> toSuffix){
		LinkedList<String> res = new LinkedList<String>();
		Iterator<String> i = toSuffix.iterator();
		while (i.hasNext())
			res.add(suffix(i.next()));	
		return res;
	}
	
	/**
	 * Reverse of getAlias for physical trees: maps an original column to the alias a projection
	 * gives it. Nodes are tried in post-order. At the first projection that knows the column name,
	 * the alias prefix must equal the attribute's prefix; if it does not, the empty string is
	 * returned at once without trying further nodes. Example: "T.a" with a projection that renames
	 * a to b under prefix T gives "T.b".
	 */
	public static String getAliasFromOld (String attribute, PhysicalTreeNode root){
		LinkedList<PhysicalTreeNode> nodes = visit(root);
		Iterator<PhysicalTreeNode> i = nodes.iterator();				
		String alias = "";
		String aliasprefix = "";
		while (i.hasNext()) {
			PhysicalTreeNode thisNode = i.next();			
			if (thisNode instanceof PhysicalNodeProjection) {				
				PhysicalNodeProjection thisProjectionNode = (PhysicalNodeProjection) thisNode;
				String name = suffix(attribute);					       
				String prefix = prefix(attribute);
				alias = thisProjectionNode.getAliasFromOldName(name);
				if (!alias.equals("")) {
					 aliasprefix = thisProjectionNode.getAliasPrefix(alias);
					 if (!aliasprefix.equals(prefix))
						 return "";
				}					
				if (!alias.equals(""))					
					return (aliasprefix + "." + alias);			
			}
		}			
		return alias;
	}
	
	/**
	 * Same alias-chain walk as the LogicTreeNode findOriginal, including the stop on a repeated
	 * result.
	 */
	public static String findOriginal (String attribute, PhysicalTreeNode root) {
		String tryalias = "alias";
		String alias = attribute;
		String oldalias = "";
		while (!tryalias.equals("")) {
			tryalias = getAlias(alias, root);
			if (!tryalias.equals(""))
				alias = tryalias;
			if (tryalias.equals(oldalias))
				break;			
			oldalias = tryalias;
		}
		return alias;	
	}
	
	/**
	 * Follows getAliasFromOld forward, from an original name toward the outer alias, and returns
	 * only the column part of the last name reached, such as "b" for "T.b". The loop ends only
	 * when a lookup finds no further alias; it has no repeated-value stop like findOriginal's.
	 */
	public static String findAlias (String attribute, PhysicalTreeNode root) {
		String tryalias = "alias";
		String alias = attribute;
		while (!tryalias.equals("")) {
			tryalias = getAliasFromOld(alias, root);
			if (!tryalias.equals(""))
				alias = tryalias;
		}
		return suffix(alias);	
	}
	
	/**
	 * Logic-tree version. Its getAliasFromOld returns bare aliases, so after the first step the
	 * next lookup uses the alias itself as both prefix and column part.
	 */
	public static String findAlias (String attribute, LogicTreeNode root) {
		String tryalias = "alias";
		String alias = attribute;
		while (!tryalias.equals("")) {
			tryalias = getAliasFromOld(alias, root);
			if (!tryalias.equals(""))
				alias = tryalias;
		}
		return suffix(alias);	
	}
	
	/**
	 * Reverse lookup for logic trees, in post-order. Projection and distinct nodes are both read
	 * through LogicNodeProjection methods, and a match there counts only if its alias prefix
	 * equals the attribute's prefix; otherwise the search moves on to later nodes. Group-by
	 * matches are accepted without a prefix check. Unlike the physical version, the alias is
	 * returned without its prefix.
	 */
	public static String getAliasFromOld (String attribute, LogicTreeNode root){
		LinkedList<LogicTreeNode> nodes = visit(root);
		Iterator<LogicTreeNode> i = nodes.iterator();				
		String alias = "";
		while (i.hasNext()) {
			LogicTreeNode thisNode = i.next();			
			if (thisNode instanceof LogicNodeProjection || thisNode instanceof LogicNodeDistinct) {				
				LogicNodeProjection thisProjectionNode = (LogicNodeProjection) thisNode;
				String prefix = prefix(attribute);					        
				String name = suffix(attribute);					       
				alias = thisProjectionNode.getAliasFromOldName(name);
				if (!alias.equals("")) {
					String aliasprefix = thisProjectionNode.getAliasPrefix(alias);
					if (!aliasprefix.equals(prefix))
						alias = "";
				}					
				if (!alias.equals(""))					
					return alias;			
			}
			if (thisNode instanceof LogicNodeGroupBy) {				
				LogicNodeGroupBy thisGroupByNode = (LogicNodeGroupBy) thisNode;
				String prefix = prefix(attribute);					        
				String name = suffix(attribute);					       
				alias = thisGroupByNode.getAliasFromOldName(name);
				if (!alias.equals(""))					
					return alias;			
			}
		}			
		return alias;
	}
	
	/**
	 * Returns the text before the first dot, or the whole string when there is no dot: "E.salary"
	 * gives "E" and "salary" gives "salary". Prefix and suffix are therefore equal for a name
	 * without a dot, and getAttributeTypes uses this to recognise unqualified names.
	 */
	public static String prefix(String attribute) {
		String name;
		int idx = attribute.indexOf('.');
		if (idx == -1)
			return attribute;
		name = attribute.substring(0, idx);
		return name;
	}
	
	/**
	 * Returns the text after the first dot, or the whole string when there is no dot, so "a.b.c"
	 * gives "b.c".
	 */
	public static String suffix(String attribute) {
		String name;
		int idx = attribute.indexOf('.');
		if (idx == -1) {			
			return attribute;
		}
		else
			name = attribute.substring(idx + 1, attribute.length());
		return name;
	}
	
	/**
	 * Like suffix but cuts at the last dot, so "a.b.c" gives "c".
	 */
	public static String lastSuffix(String attribute) {
		String name;
		int idx = attribute.lastIndexOf('.');
		if (idx == -1)
			return attribute;
		name = attribute.substring(idx + 1, attribute.length());
		return name;
	}
	
	/**
	 * Pads on the right with spaces up to space characters. A string that is already that long or
	 * longer is returned as it is, never cut. "ab" with 4 gives "ab  ".
	 */
	public static String alignTo(int space, String toAlign) { 
		while (toAlign.length() < space)
			toAlign = toAlign + " ";	
		return toAlign;
	}
	
	/**
	 * Rewrites the argument of an aggregate call. The text between the first '(' and the last ')'
	 * is looked up with exprEnv.getExpression, and tokens of the result that start with
	 * _Projection are cut to the part after their first dot. The function head and the closing
	 * part are then put back around it. Example: "MAX(e)", with e mapped to "_Projection.a+1",
	 * becomes "MAX(a+1)". The input must contain a ')' after its first '('.
	 */
	public static String parseExpressionsInAggFun(String expressions, Environment exprEnv) {
		String firstExpr = expressions.substring
			(expressions.indexOf('(') + 1, expressions.lastIndexOf(')'));
		String firstValue = exprEnv.getExpression(firstExpr);		
		// Delimiters are returned as tokens so that operators and spacing survive the rebuild.
		StringTokenizer st = new StringTokenizer(firstValue, "+-*/^()><=, \n", true);		
		String parsed = "";		
		while (st.hasMoreTokens()) {
			String thisToken = st.nextToken();			
			if (thisToken.startsWith("_Projection"))
				parsed += suffix(thisToken);					
			else
				parsed += thisToken;
		}
		return expressions.substring(0, expressions.indexOf('(') + 1) + 
			parsed + expressions.substring(expressions.lastIndexOf(')'), expressions.length());
	}

	/**
	 * Reverses character by character into a buffer sized to the input, so "abc" gives "cba".
	 * Surrogate pairs are reversed as two separate chars.
	 */
	public static String reverseIt(String source) {
	    int len = source.length();
	    StringBuffer dest = new StringBuffer(len);    
	    for (int i = (len - 1); i >= 0; i--)
	      dest.append(source.charAt(i));    
	    return dest.toString();
	}
	
	/**
	 * Removes the _AGGREGATE qualifier from names in an aggregate expression. The dot is a
	 * delimiter here and delimiters are returned as tokens. So a token starting with _AGGREGATE is
	 * dropped together with the token after it, normally the dot: "SUM(_AGGREGATE.x)" becomes
	 * "SUM(x)".
	 */
	public static String removeAggPrefix(String agg) {
		String res = "";
		StringTokenizer st = new StringTokenizer(agg, "+-*/^()><=, \n.", true);
		while (st.hasMoreTokens()) {
			String thisToken = st.nextToken();
			if (thisToken.startsWith("_AGGREGATE"))
				st.nextToken();
			else
				res += thisToken;
		}
		return res;
	}
	
	/**
	 * Collects, in post-order, every node whose runtime class is exactly root's class, with root
	 * itself last. Subclasses do not match, because getClass is compared rather than instanceof
	 * being used.
	 */
	public static LinkedList<LogicTreeNode> getAllOfSameType(LogicTreeNode root) {
		LinkedList<LogicTreeNode> result = new LinkedList<LogicTreeNode>();
		LinkedList<LogicTreeNode> nodes = visit(root);
		Iterator<LogicTreeNode> i = nodes.iterator();
		LogicTreeNode thisNode;
		while (i.hasNext()) {
			thisNode = i.next();
			if (thisNode.getClass() == root.getClass())
				result.add((LogicNodeJoin) thisNode);
		}
		return result;
	}
	
	/**
	 * Collects restriction nodes in post-order; because instanceof is used, subclasses of
	 * LogicNodeRestriction are included.
	 */
	public static LinkedList<LogicNodeRestriction> getAllRestrictions(LogicTreeNode root) {
		LinkedList<LogicNodeRestriction> result = new LinkedList<LogicNodeRestriction>();
		LinkedList<LogicTreeNode> nodes = visit(root);
		Iterator<LogicTreeNode> i = nodes.iterator();
		LogicTreeNode thisNode;
		while (i.hasNext()) {
			thisNode = i.next();
			if (thisNode instanceof LogicNodeRestriction)
				result.add((LogicNodeRestriction) thisNode);
		}
		return result;
	}
	
/**
 * Generates Equi Join Condition	
 * @param left
 * @param right
 * @param join the join node that receives the matching attribute positions
 * @return pairs (primary key attribute, foreign key attribute) linking the two sides
 */
	public static LinkedList<StringPairComp> generateEquiJoinCondition
	(LogicTreeNode left, LogicTreeNode right, LogicTreeNode join) {
		// Works on copies of both attribute lists, so replacing correlation names with table names
		// below leaves the child nodes' own lists unchanged.
		LinkedList<String> leftAttr = new 
			LinkedList<String>(left.getAttributes());
		LinkedList<String> rightAttr = new 
			LinkedList<String>(right.getAttributes());		
		LinkedList<LogicTreeNode> leftleafs = new LinkedList<LogicTreeNode>();
		LinkedList<LogicTreeNode> rightleafs = new LinkedList<LogicTreeNode>();
		// getLeafs also renumbers the levels in each subtree, starting from 0.
		getLeafs(left, leftleafs, 0);
		getLeafs(right, rightleafs, 0);
		Iterator<LogicTreeNode> i = leftleafs.iterator();
		String correlation;
		LogicTreeNode thisNode;
		while (i.hasNext()) {
			thisNode = i.next();
			correlation = thisNode.getCorrelation();
			if (thisNode.getCorrelation() != null) {				
				for (int j = 0; j < leftAttr.size(); j++) {
					String thisAttr = leftAttr.get(j);				
					// An attribute is rewritten only when it starts with the correlation and its
					// first dot comes right after it. So for correlation "E" on table EMP, "E.id"
					// becomes "EMP.id" and "EX.id" is left alone. myReplaceFirst hits the leading
					// occurrence, because the match is at index 0.
					if (thisAttr.indexOf(correlation) == 0 && 
							(thisAttr.indexOf('.') == correlation.length())) { 
						thisAttr = myReplaceFirst(correlation, thisNode.getTableName(), thisAttr);
						leftAttr.set(j, thisAttr);
					}
				}
			}
		}
		// Same rewrite for the right side, using the right subtree's leaves.
		i = rightleafs.iterator();
		while (i.hasNext()) {
			thisNode = i.next();
			correlation = thisNode.getCorrelation();
			if (thisNode.getCorrelation() != null) {			
				for (int j = 0; j < rightAttr.size(); j++) {
					String thisAttr = rightAttr.get(j);				
					if (thisAttr.indexOf(correlation) == 0 &&
							(thisAttr.indexOf('.') == correlation.length())) { 
						thisAttr = myReplaceFirst(correlation, thisNode.getTableName(), thisAttr);
						rightAttr.set(j,  thisAttr);
					}
				}
			}
		}
		// corr receives two indices per new condition: the position in leftAttr first, then the
		// position in rightAttr. It is stored on the join node at the end. indexOf yields -1 when
		// a name is not in the list.
		LinkedList<Integer> corr = new LinkedList<Integer>();
		Iterator<String> j = leftAttr.iterator();
		LinkedList<StringPairComp> equiCond = new LinkedList<StringPairComp>();			
		while (j.hasNext()) {
			String thisAttr = (String) j.next();
			// Every left attribute must contain a dot, because this split runs before the try and
			// throws otherwise.
			String table = thisAttr.substring(0, thisAttr.indexOf('.'));
			String attr = thisAttr.substring(thisAttr.indexOf('.') + 1);			
			// Any exception thrown inside is caught at the end of this iteration. Pairs already
			// added stay, and the loop goes on with the next left attribute.
			try {							
				// First pass: the left attribute's table is the referenced side. For each of its
				// primary key columns, the columns of all foreign keys that reference the table
				// are gathered. Each right attribute, resolved through findOriginal from the
				// parent of left, is then checked against them.
				Vector keys = GC_SYSKEYS. getAttrPrimaryKey(table);
				Iterator<String> k = keys.iterator();
				while (k.hasNext()) {					
					if (keys.size() == 0) 
						continue;
					String thisKey = (String) k.next();
					Iterator<String> l = rightAttr.iterator();
					Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);
					LinkedList<String> allForeignAttributes = new LinkedList<String>();
					Iterator<String> forkeys = foreignKeys.iterator();
					while (forkeys.hasNext()) 
						allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));
					while (l.hasNext()) {
						String origAttribute = (String) l.next();								
						String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
						String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.'));
						String innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.') + 1);						
						if (allForeignAttributes.contains(innerAttr)) {
							forkeys = foreignKeys.iterator();
							while (forkeys.hasNext()) {
								String thisForeignKey = (String) forkeys.next();
								// A pair is kept when field 2 of the foreign key's GC_SYSREF info
								// equals table and the column's position in the foreign key equals
								// the key column's position in the primary key. Composite keys
								// therefore pair column by column: for key (a, b), the foreign
								// key's first column pairs with a and its second with b.
								if (GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table) &&
										GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr)== keys.indexOf(thisKey)) {																				
									StringPairComp equiCondelement = new StringPairComp
										(table + "." + thisKey, thisInnerAttribute);
									// A pair equal, by StringPairComp equality, to one already
									// present is added only once, so corr gets one index pair per
									// condition. The left index is found by mapping the key column
									// to its current alias with findAlias.
									if (!equiCond.contains(equiCondelement)) {
										equiCond.add(equiCondelement);
										corr.add(leftAttr.indexOf(table + "." + findAlias(table + "." + thisKey,
												left.getTreeParent())));
										corr.add(rightAttr.indexOf(origAttribute));
									}
								}
							}
						}				
					}
				}
				// Second pass, mirroring the first: the right attribute's table is the referenced
				// side, and left attributes are checked as foreign key columns. It runs inside the
				// loop over left attributes, so it repeats for each of them, and the contains
				// check keeps repeats out of the result. corr still stores the left index first.
				Iterator<String> r = rightAttr.iterator();
				while (r.hasNext()) {
					String origAttribute = r.next();								
					thisAttr = findOriginal(origAttribute, left.getTreeParent());
					table = thisAttr.substring(0, thisAttr.indexOf('.'));
					attr = thisAttr.substring(thisAttr.indexOf('.') + 1);
					keys = GC_SYSKEYS. getAttrPrimaryKey(table);
					k = keys.iterator();
					while (k.hasNext()) {						
						if (keys.size() == 0) 
							continue;	
						String thisKey = (String) k.next();	
						Iterator<String> l = leftAttr.iterator();						
						Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);						
						LinkedList allForeignAttributes = new LinkedList<String>();
						Iterator<String> forkeys = foreignKeys.iterator();
						while (forkeys.hasNext())
							allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));					
						while (l.hasNext()) {
							origAttribute = (String) l.next();											
							String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
							String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.'));							
							String innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.') + 1);
							if (allForeignAttributes.contains(innerAttr)) {								
								forkeys = foreignKeys.iterator();
								while (forkeys.hasNext()) {
									String thisForeignKey = (String) forkeys.next();									
									if (GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table) &&
											GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr) == keys.indexOf(thisKey)) {									
										StringPairComp equiCondelement = new StringPairComp								
											(table + "." + thisKey, thisInnerAttribute);
										if (!equiCond.contains(equiCondelement)) {
											equiCond.add(equiCondelement);
											corr.add(leftAttr.indexOf(origAttribute));
											corr.add(rightAttr.indexOf(table + "." + findAlias(table + "." + thisKey,
													left.getTreeParent())));
										}
									}
								}
							}
						}
					}
				}				
			} catch (Exception e) {}	
		}
		((LogicNodeJoin) join).corr = corr;
		return equiCond;
	}
	
	/**
	 * Returns true when prefix is no longer than arg and each of its entries equals the entry at
	 * the same position in arg, after both are cut at their first dot. An empty prefix always
	 * matches. Example: ["T.a"] against ["a", "b"] is true, and ["b"] against ["a", "b"] is false.
	 */
	public static boolean isPrefixOf (LinkedList<String> prefix, LinkedList<String> arg) {
		if (prefix.size() > arg.size()) 
			return false;
		for (int i = 0; i < prefix.size(); i++)
			if (!(suffix(prefix.get(i)).equals(suffix(arg.get(i)))))
				return false;
		return true;
	}	
		
	/**
	 * Lists the non-null, non-empty correlations of the leaves from left to right, duplicates
	 * kept; getLeafs also renumbers the levels under root.
	 */
	public static LinkedList<String> findCorrelations (PhysicalTreeNode root) {		
		LinkedList<PhysicalTreeNode> leafs = new LinkedList<PhysicalTreeNode>();
		getLeafs(root, leafs, 0);
		PhysicalTreeNode thisLeaf;
		LinkedList<String> correlations = new LinkedList<String>();
		Iterator<PhysicalTreeNode> l = leafs.iterator();
		while (l.hasNext()) {
			thisLeaf = l.next();
			if (thisLeaf.getCorrelation() != null &&
					!thisLeaf.getCorrelation().equals(""))
				correlations.add(thisLeaf.getCorrelation());
		}
		return correlations;
	}
	
	/**
	 * Each leaf is cast to LogicNodeRelation, so every leaf of root must be a relation node, or a
	 * ClassCastException is thrown.
	 */
	public static LinkedList<String> findCorrelations (LogicTreeNode root) {		
		LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
		getLeafs(root, leafs, 0);
		LogicNodeRelation thisLeaf;
		LinkedList<String> correlations = new LinkedList<String>();
		Iterator<LogicTreeNode> l = leafs.iterator();
		while (l.hasNext()) {
			thisLeaf = (LogicNodeRelation) l.next();
			if (thisLeaf.getCorrelation() != null &&
					!thisLeaf.getCorrelation().equals(""))
				correlations.add(thisLeaf.getCorrelation());
		}
		return correlations;
	}
	
	public static LinkedList<StringPairComp> generateEquiJoinCondition
	(PhysicalTreeNode left, PhysicalTreeNode right, PhysicalNodeNestedLoop join) {
		// Uses the same correlation rewrite and the same two key passes as the logic-tree
		// generateEquiJoinCondition, and assigns corr to join directly. It also fills the
		// single-table flag, the primary key list and the matched foreign key columns in the same
		// way as generateEquiJoinConditionMJ.
		LinkedList<String> leftAttr = new LinkedList<String>(left.getAttributes());		
		LinkedList<String> rightAttr = new LinkedList<String>(right.getAttributes());	
		LinkedList<String> PrimaryKeyAttrsLinkedList=new LinkedList<String>();
		boolean OEconUnaSolaTabella=true;
		LinkedList<String> ForeignKeyAttrsLinkedList=new LinkedList<String>();
		
		LinkedList<PhysicalTreeNode> leftleafs = new LinkedList<PhysicalTreeNode>();
		LinkedList<PhysicalTreeNode> rightleafs = new LinkedList<PhysicalTreeNode>();
		getLeafs(left, leftleafs, 0);
		getLeafs(right, rightleafs, 0);
		Iterator<PhysicalTreeNode> i = leftleafs.iterator();
		String correlation;
		PhysicalTreeNode thisNode;
		while (i.hasNext()) {
			thisNode = i.next();
			correlation = thisNode.getCorrelation();
			if (thisNode.getCorrelation() != null) {				
				for (int j = 0; j < leftAttr.size(); j++) {
					String thisAttr = leftAttr.get(j);				
					if (thisAttr.indexOf(correlation) == 0 && 
							(thisAttr.indexOf('.') == correlation.length())) { 
						thisAttr = myReplaceFirst(correlation, thisNode.getTableName(), thisAttr);
						leftAttr.set(j, thisAttr);
					}
				}
			}
		}
		i = rightleafs.iterator();
		while (i.hasNext()) {
			thisNode = i.next();
			correlation = thisNode.getCorrelation();
			if (thisNode.getCorrelation() != null) {			
				for (int j = 0; j < rightAttr.size(); j++) {
					String thisAttr = rightAttr.get(j);				
					if (thisAttr.indexOf(correlation) == 0 &&
							(thisAttr.indexOf('.') == correlation.length())) { 
						thisAttr = myReplaceFirst(correlation, thisNode.getTableName(), thisAttr);
						rightAttr.set(j,  thisAttr);
					}
				}
			}
		}
		LinkedList<Integer> corr = new LinkedList<Integer>();
		Iterator<String> j = leftAttr.iterator();
		LinkedList<StringPairComp> equiCond = new LinkedList<StringPairComp>();
		
		boolean primaTabellaOE=true;
		String nomePrimaTabellaOE="";
		while (j.hasNext()) {
			String thisAttr = (String) j.next();
			String table = thisAttr.substring(0, thisAttr.indexOf('.'));
			String attr = thisAttr.substring(thisAttr.indexOf('.') + 1);			
			
			if (primaTabellaOE)
			{
				primaTabellaOE=false;
				nomePrimaTabellaOE=table;
			}
			else
			{
				if (!(nomePrimaTabellaOE.equals(table)))
					OEconUnaSolaTabella=false;
			}
			
			try {
//				get primary key attributes
				Vector<String> PrimaryKeyAttrs = GC_SYSKEYS. getAttrPrimaryKey(table);
				PrimaryKeyAttrsLinkedList=LinkedListFromVector(PrimaryKeyAttrs);
				Iterator<String> k = PrimaryKeyAttrs.iterator();
				while (k.hasNext()) {					
					if (PrimaryKeyAttrs.size() == 0) 
						continue;
					String thisKey = (String) k.next();
					Iterator<String> l = rightAttr.iterator();
					Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);
					LinkedList<String> allForeignAttributes = new LinkedList<String>();
					Iterator<String> forkeys = foreignKeys.iterator();
					while (forkeys.hasNext()) 
						allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));
					while (l.hasNext()) {
						String origAttribute = (String) l.next();								
						String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
						String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.'));
						String innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.') + 1);						
						if (allForeignAttributes.contains(innerAttr)) {
							forkeys = foreignKeys.iterator();
							while (forkeys.hasNext()) {
								String thisForeignKey = (String) forkeys.next();
								if (GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table) &&
										GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr)== PrimaryKeyAttrs.indexOf(thisKey)) {																				
									StringPairComp equiCondelement = new StringPairComp
										(table + "." + thisKey, thisInnerAttribute);
									
									// collect the foreign key attributes involved in the join
									if (!ForeignKeyAttrsLinkedList.contains(innerAttr))
										ForeignKeyAttrsLinkedList.add(innerAttr);
									
									if (!equiCond.contains(equiCondelement)) {
										equiCond.add(equiCondelement);
										corr.add(leftAttr.indexOf(table + "." + findAlias(table + "." + thisKey,
												left.getTreeParent())));
										corr.add(rightAttr.indexOf(origAttribute));
									}
								}
							}
						}				
					}
				}
				Iterator<String> r = rightAttr.iterator();
				while (r.hasNext()) {
					String origAttribute = r.next();								
					thisAttr = findOriginal(origAttribute, left.getTreeParent());
					table = thisAttr.substring(0, thisAttr.indexOf('.'));
					attr = thisAttr.substring(thisAttr.indexOf('.') + 1);
					Vector keys = GC_SYSKEYS. getAttrPrimaryKey(table);
					k = keys.iterator();
					while (k.hasNext()) {						
						if (keys.size() == 0) 
							continue;	
						String thisKey = (String) k.next();	
						Iterator<String> l = leftAttr.iterator();						
						Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);						
						LinkedList allForeignAttributes = new LinkedList<String>();
						Iterator<String> forkeys = foreignKeys.iterator();
						while (forkeys.hasNext())
							allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));					
						while (l.hasNext()) {
							origAttribute = (String) l.next();											
							String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
							String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.'));							
							String innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.') + 1);
							if (allForeignAttributes.contains(innerAttr)) {								
								forkeys = foreignKeys.iterator();
								while (forkeys.hasNext()) {
									String thisForeignKey = (String) forkeys.next();									
									if (GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table) &&
											GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr)
											== keys.indexOf(thisKey)) {									
										StringPairComp equiCondelement = new StringPairComp								
											(table + "." + thisKey, thisInnerAttribute);
										// collect the foreign key attributes involved in the join
										if (!ForeignKeyAttrsLinkedList.contains(innerAttr))
											ForeignKeyAttrsLinkedList.add(innerAttr);
										if (!equiCond.contains(equiCondelement)) {
											equiCond.add(equiCondelement);
											corr.add(leftAttr.indexOf(origAttribute));
											corr.add(rightAttr.indexOf(table + "." + findAlias(table + "." + thisKey,
													left.getTreeParent())));
										}
									}
								}
							}
						}
					}
				}				
			} catch (Exception e) {}	
		}
		join.corr = corr;
		return equiCond;
	}
	
	public static LinkedList<StringPairComp> generateEquiJoinConditionMJ
	(PhysicalTreeNode left, PhysicalTreeNode right, PhysicalNodeNestedLoop join) {
		// Builds the same conditions as generateEquiJoinCondition for physical nodes. It returns
		// them only when both inputs are sorted on the join keys, as checked at the end, and
		// returns null otherwise, so callers must tell null apart from an empty list.
		LinkedList<String> leftAttr = new LinkedList<String>(left.getAttributes());		
		LinkedList<String> rightAttr = new LinkedList<String>(right.getAttributes());	
		// Replaced for each left attribute whose key lookup succeeds, so it ends up holding the
		// primary key columns of the last such table. That is the single table's key when the flag
		// below stays true.
		LinkedList<String> PrimaryKeyAttrsLinkedList=new LinkedList<String>();
		boolean OEconUnaSolaTabella=true;
		// Records each unqualified foreign key column used in a matched pair once, from both
		// passes, in the order it is first matched.
		LinkedList<String> ForeignKeyAttrsLinkedList=new LinkedList<String>();
		
		LinkedList<PhysicalTreeNode> leftleafs = new LinkedList<PhysicalTreeNode>();
		LinkedList<PhysicalTreeNode> rightleafs = new LinkedList<PhysicalTreeNode>();
		getLeafs(left, leftleafs, 0);
		getLeafs(right, rightleafs, 0);
		Iterator<PhysicalTreeNode> i = leftleafs.iterator();
		String correlation;
		PhysicalTreeNode thisNode;
		while (i.hasNext()) {
			thisNode = i.next();
			correlation = thisNode.getCorrelation();
			if (thisNode.getCorrelation() != null) {				
				for (int j = 0; j < leftAttr.size(); j++) {
					String thisAttr = leftAttr.get(j);				
					if (thisAttr.indexOf(correlation) == 0 && 
							(thisAttr.indexOf('.') == correlation.length())) { 
						thisAttr = myReplaceFirst(correlation, thisNode.getTableName(), thisAttr);
						leftAttr.set(j, thisAttr);
					}
				}
			}
		}
		i = rightleafs.iterator();
		while (i.hasNext()) {
			thisNode = i.next();
			correlation = thisNode.getCorrelation();
			if (thisNode.getCorrelation() != null) {			
				for (int j = 0; j < rightAttr.size(); j++) {
					String thisAttr = rightAttr.get(j);				
					if (thisAttr.indexOf(correlation) == 0 &&
							(thisAttr.indexOf('.') == correlation.length())) { 
						thisAttr = myReplaceFirst(correlation, thisNode.getTableName(), thisAttr);
						rightAttr.set(j,  thisAttr);
					}
				}
			}
		}
		LinkedList<Integer> corr = new LinkedList<Integer>();
		Iterator<String> j = leftAttr.iterator();
		LinkedList<StringPairComp> equiCond = new LinkedList<StringPairComp>();
		
		boolean primaTabellaOE=true;
		String nomePrimaTabellaOE="";
		while (j.hasNext()) {
			String thisAttr = (String) j.next();
			String table = thisAttr.substring(0, thisAttr.indexOf('.'));
			String attr = thisAttr.substring(thisAttr.indexOf('.') + 1);			
			
			// The first left attribute's table is remembered, and any later attribute from a
			// different table clears OEconUnaSolaTabella. For ["T.a", "T.b", "S.c"] the flag turns
			// false at "S.c"; with no left attributes it stays true.
			if (primaTabellaOE)
			{
				primaTabellaOE=false;
				nomePrimaTabellaOE=table;
			}
			else
			{
				if (!(nomePrimaTabellaOE.equals(table)))
					OEconUnaSolaTabella=false;
			}
			
			try {
//				get primary key attributes
				Vector<String> PrimaryKeyAttrs = GC_SYSKEYS. getAttrPrimaryKey(table);
				PrimaryKeyAttrsLinkedList=LinkedListFromVector(PrimaryKeyAttrs);
				Iterator<String> k = PrimaryKeyAttrs.iterator();
				while (k.hasNext()) {					
					if (PrimaryKeyAttrs.size() == 0) 
						continue;
					String thisKey = (String) k.next();
					Iterator<String> l = rightAttr.iterator();
					Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);
					LinkedList<String> allForeignAttributes = new LinkedList<String>();
					Iterator<String> forkeys = foreignKeys.iterator();
					while (forkeys.hasNext()) 
						allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));
					while (l.hasNext()) {
						String origAttribute = (String) l.next();								
						String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
						String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.'));
						String innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.') + 1);						
						if (allForeignAttributes.contains(innerAttr)) {
							forkeys = foreignKeys.iterator();
							while (forkeys.hasNext()) {
								String thisForeignKey = (String) forkeys.next();
								if (GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table) &&
										GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr)== PrimaryKeyAttrs.indexOf(thisKey)) {																				
									StringPairComp equiCondelement = new StringPairComp
										(table + "." + thisKey, thisInnerAttribute);
									
									// collect the foreign key attributes involved in the join
									if (!ForeignKeyAttrsLinkedList.contains(innerAttr))
										ForeignKeyAttrsLinkedList.add(innerAttr);
									
									if (!equiCond.contains(equiCondelement)) {
										equiCond.add(equiCondelement);
										corr.add(leftAttr.indexOf(table + "." + findAlias(table + "." + thisKey,
												left.getTreeParent())));
										corr.add(rightAttr.indexOf(origAttribute));
									}
								}
							}
						}				
					}
				}
				Iterator<String> r = rightAttr.iterator();
				while (r.hasNext()) {
					String origAttribute = r.next();								
					thisAttr = findOriginal(origAttribute, left.getTreeParent());
					table = thisAttr.substring(0, thisAttr.indexOf('.'));
					attr = thisAttr.substring(thisAttr.indexOf('.') + 1);
					Vector keys = GC_SYSKEYS. getAttrPrimaryKey(table);
					k = keys.iterator();
					while (k.hasNext()) {						
						if (keys.size() == 0) 
							continue;	
						String thisKey = (String) k.next();	
						Iterator<String> l = leftAttr.iterator();						
						Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);						
						LinkedList allForeignAttributes = new LinkedList<String>();
						Iterator<String> forkeys = foreignKeys.iterator();
						while (forkeys.hasNext())
							allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));					
						while (l.hasNext()) {
							origAttribute = (String) l.next();											
							String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
							String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.'));							
							String innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.') + 1);
							if (allForeignAttributes.contains(innerAttr)) {								
								forkeys = foreignKeys.iterator();
								while (forkeys.hasNext()) {
									String thisForeignKey = (String) forkeys.next();									
									if (GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table) &&
											GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr)
											== keys.indexOf(thisKey)) {									
										StringPairComp equiCondelement = new StringPairComp								
											(table + "." + thisKey, thisInnerAttribute);
										// collect the foreign key attributes involved in the join
										if (!ForeignKeyAttrsLinkedList.contains(innerAttr))
											ForeignKeyAttrsLinkedList.add(innerAttr);
										if (!equiCond.contains(equiCondelement)) {
											equiCond.add(equiCondelement);
											corr.add(leftAttr.indexOf(origAttribute));
											corr.add(rightAttr.indexOf(table + "." + findAlias(table + "." + thisKey,
													left.getTreeParent())));
										}
									}
								}
							}
						}
					}
				}				
			} catch (Exception e) {}	
		}
//		usable only if the left attributes come from a single table ordered by its primary key
//		and the right side is ordered by the matching foreign key attributes
		if (OEconUnaSolaTabella)
		{
			// Both comparisons use LinkedList.equals, so the same elements in the same order are
			// required. left.ordered is compared as it is, while right.ordered is first cut to
			// column names with mapSuffix. Example: key ["id"], left.ordered ["id"], matched
			// foreign columns ["emp_id"] and right.ordered ["S.emp_id"] match, so the conditions
			// are returned.
			if (PrimaryKeyAttrsLinkedList.equals(left.ordered))
			{
				if (ForeignKeyAttrsLinkedList.equals(mapSuffix(right.ordered)))
				{
					return equiCond;
				}
				else
					return null;
			}
			else
				return null;
		}
		else
			return null;
		
	}
	
	/**
	 * Paints the container into an off-screen image of its current size and writes it to fileName
	 * as a JPEG with the com.sun JPEG codec. An IOException while opening or writing is caught
	 * here and not passed on. A zero width or height makes the BufferedImage constructor throw
	 * IllegalArgumentException before any file is opened.
	 */
	public static void saveImage(Container widgetToFreeze, String fileName) {
		BufferedImage image = new BufferedImage(widgetToFreeze.getSize().width, 
				widgetToFreeze.getSize().height, BufferedImage.TYPE_INT_BGR);
		Graphics graphics = image.getGraphics();
		widgetToFreeze.paint(graphics);
		try {
			OutputStream os = new FileOutputStream(fileName);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
			encoder.encode(image);
			os.close();
		}
		catch (IOException e) {}
	}
	
	/**
	 * Copies a Vector into a new LinkedList.
	 */
	public static LinkedList<String> LinkedListFromVector(Vector<String> V) {		
		// Elements are copied by index in order, so the list holds the same string references; an
		// empty vector gives an empty list.
		LinkedList<String> Result = new LinkedList<String>();		
		String thisAttr="";
		
		for (int x=0; x<V.size(); x++)
		{
			thisAttr = V.elementAt(x);
			Result.add(thisAttr);
		}
		return Result;
	}
	
	/**
	 * Converts LinkedList in Vector
	 */
	public static Vector<String> vectorFromLinkedList(LinkedList<String> attributes){
		// Capacity starts at 0 and grows by 1 whenever it is exceeded, and the elements keep the
		// list's order.
		Vector<String> Result = new Vector<String>(0,1);
		String thisAttr="";
		Iterator<String> i = attributes.iterator();
		while (i.hasNext())
		{	
			thisAttr = (String) i.next();
			Result.addElement(thisAttr);
		}
		return Result;
	}
}
