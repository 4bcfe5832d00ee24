/*
 * Controller for an FXML tab header made of a left image and label, a middle image freccia, and a
 * right image and label. Getters and setters let other code reach these nodes and change their
 * icons or text.
 */
package application.tab.title;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class TabTitleViewController {
	/**
	 * FXMLLoader injects these fields when the view loads. A setter only swaps the stored
	 * reference and does not place the new node into the scene.
	 */
	@FXML
	private ImageView imgL;
	@FXML
	private Label labelL ;
	
	@FXML
	private ImageView freccia ;

	@FXML
	private ImageView imgR ;
	@FXML
	private Label labelR ;
	
	public ImageView getImgL() {
		return imgL;
	}
	public void setImgL(ImageView imgL) {
		this.imgL = imgL;
	}
	public Label getLabelL() {
		return labelL;
	}
	public void setLabelL(Label labelL) {
		this.labelL = labelL;
	}
	public ImageView getFreccia() {
		return freccia;
	}
	public void setFreccia(ImageView freccia) {
		this.freccia = freccia;
	}
	
	
	public ImageView getImgR() {
		return imgR;
	}
	public void setImgR(ImageView imgR) {
		this.imgR = imgR;
	}
	public Label getLabelR() {
		return labelR;
	}
	public void setLabelR(Label labelR) {
		this.labelR = labelR;
	}
	
}
