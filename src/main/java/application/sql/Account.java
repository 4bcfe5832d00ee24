/*
 * Maps one row of the ACCOUNT table to an object with a sequence-generated id and four required
 * text columns. Hibernate builds it through the no-argument constructor and fills it with the
 * setters. The named query Account.findAll, used by HibernateUtils.getAccounts, returns every row.
 */
package application.sql;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the ACCOUNT database table.
 * 
 */
@Entity
@Table(name="ACCOUNT")
@NamedQuery(name="Account.findAll", query="SELECT a FROM Account a")
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned from ACCOUNT_SEQUENCE on persist, so stored accounts have ids above 0; -100 marks
	 * the local computer and is never stored.
	 */
	@Id
	@SequenceGenerator(name="ACCOUNT_ID_GENERATOR", sequenceName="ACCOUNT_SEQUENCE")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ACCOUNT_ID_GENERATOR")
	@Column(unique=true, nullable=false)
	private int id;

	/**
	 * At most 100 characters: AccountTest shows that saving a 101-character name fails with a
	 * message and adds no row.
	 */
	@Column(nullable=false, length=100)
	private String name;

	@Column(nullable=false, length=255)
	private String endpoint;

	@Column(nullable=false, length=255)
	private String accesskey;

	/**
	 * Stored as entered: AccountTest reads it back from the database equal to the value typed in
	 * the form.
	 */
	@Column(nullable=false, length=255)
	private String secretkey;

	/**
	 * JPA needs this constructor so Hibernate can create the entity before it sets the fields.
	 */
	public Account() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEndpoint() {
		return this.endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getAccesskey() {
		return this.accesskey;
	}

	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public String getSecretkey() {
		return this.secretkey;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}

}
