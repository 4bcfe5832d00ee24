/*
 * Holds the single proxy setting row: whether a proxy is used, its host and port, and whether a
 * login and password are sent. HibernateUtils.getProxy reads at most one row and returns null
 * until a row has been saved.
 */
package application.sql;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the PROXY database table.
 * 
 */
@Entity
@Table(name="PROXY")
public class Proxy implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Not generated: MainController.SaveProxy assigns 1 to the only row.
	 */
	@Id
	@Column(unique=true, nullable=false)
	private int id;

	/**
	 * When true, AccountTest shows the S3 client answering a 407 challenge with the stored login
	 * and password as Basic credentials.
	 */
	@Column(nullable=false)
	private boolean credEnables;

	@Column(length=255)
	private String ip;

	/**
	 * False when the first radio option is applied; AccountTest shows that ip is then saved as an
	 * empty string, not null.
	 */
	@Column(nullable=false)
	private boolean isenabled;

	@Column(length=100)
	private String login;

	/**
	 * Read back into the options form when it is reopened, as AccountTest checks.
	 */
	@Column(length=100)
	private String password;

	/**
	 * A primitive int and not null, so a port typed as text cannot be stored; AccountTest shows
	 * that input refused with a message and no row written.
	 */
	@Column(nullable=false)
	private int porta;

	public Proxy() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getCredEnables() {
		return this.credEnables;
	}

	public void setCredEnables(boolean credEnables) {
		this.credEnables = credEnables;
	}

	public String getIp() {
		return this.ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean getIsenabled() {
		return this.isenabled;
	}

	public void setIsenabled(boolean isenabled) {
		this.isenabled = isenabled;
	}

	public String getLogin() {
		return this.login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPorta() {
		return this.porta;
	}

	public void setPorta(int porta) {
		this.porta = porta;
	}

}
