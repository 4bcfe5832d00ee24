/*
 * Backs a properties dialog with thirteen private text fields that the FXML loader fills by
 * matching each fx:id to a field name. The class holds no logic: other code reaches a control only
 * through its getter, so every getter returns null until loading has finished. A setter replaces
 * only the reference held here and leaves the control that is already in the scene graph
 * untouched, so text set on a swapped-in field does not appear in the dialog.
 */
package application.dialog.properties;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class PropertiesViewController 
{
	
	/**
	 * Each annotated field name must equal an fx:id in the matching FXML file, or that field stays
	 * null after loading.
	 */
	@FXML
	private TextField bucket;
	
	@FXML
	private TextField lastupdate;

	@FXML
	private TextField filename;

	@FXML
	private TextField fullpath;

	@FXML
	private TextField ownerId;

	@FXML
	private TextField ownerName;

	@FXML
	private TextField size;

	@FXML
	private TextField storageClass;

	@FXML
	private TextField webUrl;

	/**
	 * The four versioning fields use the same name-to-fx:id match, underscores included, so a
	 * rename here needs the same change in the FXML file.
	 */
	@FXML
	private TextField versioning_is_Deleted;
	
	@FXML
	private TextField versioning_is_Last;
	
	@FXML
	private TextField versioning_nr_revision;
	
	@FXML
	private TextField versioning_is_versioning;

	/**
	 * Returns the injected control itself, so callers fill the dialog by setting its text
	 * directly.
	 */
	public TextField getBucket() {
		return bucket;
	}

	/**
	 * Setters like this one only swap the stored reference and add the new control nowhere in the
	 * layout.
	 */
	public void setBucket(TextField bucket) {
		this.bucket = bucket;
	}

	public TextField getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(TextField lastupdate) {
		this.lastupdate = lastupdate;
	}

	public TextField getFilename() {
		return filename;
	}

	public void setFilename(TextField filename) {
		this.filename = filename;
	}

	public TextField getFullpath() {
		return fullpath;
	}

	public void setFullpath(TextField fullpath) {
		this.fullpath = fullpath;
	}

	public TextField getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(TextField ownerId) {
		this.ownerId = ownerId;
	}

	public TextField getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(TextField ownerName) {
		this.ownerName = ownerName;
	}

	public TextField getSize() {
		return size;
	}

	public void setSize(TextField size) {
		this.size = size;
	}

	public TextField getStorageClass() {
		return storageClass;
	}

	public void setStorageClass(TextField storageClass) {
		this.storageClass = storageClass;
	}

	public TextField getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(TextField webUrl) {
		this.webUrl = webUrl;
	}
	
	

	public TextField getVersioning_is_Deleted() {
		return versioning_is_Deleted;
	}

	public void setVersioning_is_Deleted(TextField versioning_is_Deleted) {
		this.versioning_is_Deleted = versioning_is_Deleted;
	}

	public TextField getVersioning_is_Last() {
		return versioning_is_Last;
	}

	public void setVersioning_is_Last(TextField versioning_is_Last) {
		this.versioning_is_Last = versioning_is_Last;
	}

	public TextField getVersioning_nr_revision() {
		return versioning_nr_revision;
	}

	public void setVersioning_nr_revision(TextField versioning_nr_revision) {
		this.versioning_nr_revision = versioning_nr_revision;
	}

	public TextField getVersioning_is_versioning() {
		return versioning_is_versioning;
	}

	public void setVersioning_is_versioning(TextField versioning_is_versioning) {
		this.versioning_is_versioning = versioning_is_versioning;
	}
	
}
