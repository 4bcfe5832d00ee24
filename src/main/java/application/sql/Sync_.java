/*
 * Static metamodel for the Sync entity, with one typed handle per persistent column. The JPA
 * provider assigns these volatile fields at startup, so criteria queries get type-checked
 * attribute references instead of string names.
 */
package application.sql;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Sync.class)
public class Sync_ {
	public static volatile SingularAttribute<Sync, Integer> id;
	public static volatile SingularAttribute<Sync, String> bucketname;
	public static volatile SingularAttribute<Sync, Integer> idsource;
	public static volatile SingularAttribute<Sync, Integer> idtarget;
	public static volatile SingularAttribute<Sync, String> name;
	public static volatile SingularAttribute<Sync, String> pathSource;
	public static volatile SingularAttribute<Sync, String> pathTarget;

}
