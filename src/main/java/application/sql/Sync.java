/*
 * JPA entity for one row of the SYNC table. A row is a named pairing of a source and a target,
 * each given by an integer id and an optional path of up to 100 characters, plus a bucket name.
 * Utils.getSyncByPath reads these fields to find the pairing that covers a local path.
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
 * The persistent class for the SYNC database table.
 * 
 */
@Entity
@Table(name="SYNC")
@NamedQuery(name="Sync.findAll", query="SELECT s FROM Sync s")
public class Sync implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is drawn from the database sequence SYNC_SEQUENCE when the row is first persisted,
	 * and the int default of 0 stands until then.
	 */
	@Id
	@SequenceGenerator(name="SYNC_ID_GENERATOR", sequenceName="SYNC_SEQUENCE")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="SYNC_ID_GENERATOR")
	@Column(unique=true, nullable=false)
	private int id;

	@Column(nullable=false, length=100)
	private String bucketname;

	/**
	 * A value of -100 makes Utils.getSyncByPath match paths by prefix against pathSource, and the
	 * same marker on idtarget selects pathTarget.
	 */
	@Column(nullable=false)
	private int idsource;

	@Column(nullable=false)
	private int idtarget;

	@Column(nullable=false, length=100)
	private String name;

	@Column(name="PATH_SOURCE", length=100)
	private String pathSource;

	@Column(name="PATH_TARGET", length=100)
	private String pathTarget;

	/**
	 * JPA needs this no-argument constructor to create instances when it loads rows.
	 */
	public Sync() {
	}

	

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public String getBucketname() {
		return this.bucketname;
	}

	public void setBucketname(String bucketname) {
		this.bucketname = bucketname;
	}


	public int getIdsource() {
		return this.idsource;
	}

	public void setIdsource(int idsource) {
		this.idsource = idsource;
	}


	public int getIdtarget() {
		return this.idtarget;
	}

	public void setIdtarget(int idtarget) {
		this.idtarget = idtarget;
	}


	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getPathSource() {
		return this.pathSource;
	}

	public void setPathSource(String pathSource) {
		this.pathSource = pathSource;
	}


	public String getPathTarget() {
		return this.pathTarget;
	}

	public void setPathTarget(String pathTarget) {
		this.pathTarget = pathTarget;
	}

}
