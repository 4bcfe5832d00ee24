package application.tab.colonna;

import java.io.Serializable;
import java.util.Date;

/**
 * Elemento mostrato nella tabella di una colonna: un file o una cartella del computer
 * (source "file") oppure un bucket, una cartella o un oggetto di un account S3 (source "s3").
 * Il tipo e' "B" bucket, "D" cartella, "F" file, "DF" file dentro una cartella S3. E'
 * Serializable perche' viene messo nella Dragboard durante il trascinamento.
 */
public class ItemModel implements Serializable {
	/**
	 * Drag and drop serializes items, so every field must stay Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * For S3 items this is the last segment of the key without its slash, e.g. "docs" for "docs/".
	 */
	private String name;
	private String fullpath;
	private String bucket;
	private String source;
	private String type;
	private long size;
	private Date datamodifica;

	public ItemModel() {
	}

	/**
	 * Costruttore dell'oggetto clone.
	 * 
	 * @param item
	 */
	public ItemModel(ItemModel item) {
		this.name = item.name;
		this.fullpath = item.fullpath;
		this.bucket = item.bucket;
		this.source = item.source;
		this.type = item.type;
		this.size = item.size;
		this.datamodifica = item.datamodifica;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullpath() {
		return fullpath;
	}

	public void setFullpath(String fullpath) {
		this.fullpath = fullpath;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getDatamodifica() {
		return datamodifica;
	}

	public void setDatamodifica(Date datamodifica) {
		this.datamodifica = datamodifica;
	}
}
