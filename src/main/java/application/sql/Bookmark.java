/*
 * Maps one saved bookmark to a row of BOOKMARK with a sequence-generated id. Each row holds the
 * account it belongs to, a display name, and the bucket and path it opens. HibernateUtils lists
 * the rows of one account by idAccount and deletes them by id.
 */
package application.sql;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the BOOKMARK database table.
 * 
 */
@Entity
@Table(name="BOOKMARK")
public class Bookmark implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@SequenceGenerator(name="BOOKMARK_ID_GENERATOR", sequenceName="BOOKMARK_SEQUENCE")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="BOOKMARK_ID_GENERATOR")
	@Column(unique=true, nullable=false)
	private int id;

	/**
	 * Empty for the local computer and for the bucket list of an account.
	 */
	@Column(nullable=false, length=100)
	private String bucket;

	/**
	 * Holds an Account id, or -100 for the local computer, and is the only key
	 * HibernateUtils.getBookByAccount filters on.
	 */
	@Column(name="ID_ACCOUNT", nullable=false)
	private int idAccount;

	/**
	 * The label shown in the column's bookmark menu; BookmarkTest finds bookmarks by it.
	 */
	@Column(nullable=false, length=100)
	private String nome;

	/**
	 * The only nullable text column. For an S3 folder it holds the prefix with its trailing slash,
	 * for example docs/ in bucket bucket-p.
	 */
	@Column(length=255)
	private String path;

	public Bookmark() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBucket() {
		return this.bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public int getIdAccount() {
		return this.idAccount;
	}

	public void setIdAccount(int idAccount) {
		this.idAccount = idAccount;
	}

	public String getNome() {
		return this.nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
