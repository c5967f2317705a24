/*
 * Lists the kinds of physical plan node: scans, index accesses, joins, set operators, sorting,
 * grouping, projection and views.
 */
package mivalia;

public enum PhysicalNodeType {
    DISTINCT,
    EXCEPT,
    FILTER,
    GROUPBY,

    INDEXFILTER,

    INDEXONLYFILTER,

    INDEXEDSEQUENTIAL,
    INDEXNESTEDLOOP,
    INDEXSCAN,
    INTERSECT,
    MERGEJOIN,
    NESTEDLOOP,
    PAGENESTEDLOOP,
    PROJECTION,
    SORT,
    SORTSCAN,
    TABLESCAN,
    UNION,
    UNIONALL,
    INDEXFILTERSCAN,
    PAGETABLESCAN,
    VIEW

}
