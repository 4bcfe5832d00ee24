/*
 * Typed attribute handles for the Bookmark entity, one per persistent field. The JPA provider
 * assigns them at startup so criteria queries can name fields without strings.
 */
package application.sql;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Bookmark.class)
public class Bookmark_ {
	public static volatile SingularAttribute<Bookmark, Integer> id;
	public static volatile SingularAttribute<Bookmark, String> bucket;
	public static volatile SingularAttribute<Bookmark, Integer> idAccount;
	public static volatile SingularAttribute<Bookmark, String> nome;
	public static volatile SingularAttribute<Bookmark, String> path;

}
