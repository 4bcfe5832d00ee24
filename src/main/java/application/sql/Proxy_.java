/*
 * Static metamodel for the Proxy entity. Each volatile field is a typed handle to one persistent
 * attribute, and the JPA provider fills it in when the persistence unit starts. Criteria queries
 * can then refer to attributes with compile-time types.
 */
package application.sql;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Proxy.class)
public class Proxy_ {
	public static volatile SingularAttribute<Proxy, Boolean> credEnables;
	public static volatile SingularAttribute<Proxy, Integer> id;
	public static volatile SingularAttribute<Proxy, String> ip;
	public static volatile SingularAttribute<Proxy, Boolean> isenabled;
	public static volatile SingularAttribute<Proxy, String> login;
	public static volatile SingularAttribute<Proxy, String> password;
	public static volatile SingularAttribute<Proxy, Integer> porta;

}
