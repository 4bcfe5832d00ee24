/*
 * Backs a transfer dialog: the FXML loader injects three labels, two text fields, a progress bar
 * and a progress indicator, and each is exposed through a getter and setter pair. The class has no
 * logic, so code that drives the transfer reaches the controls through the getters and updates
 * their text or progress itself.
 */
package application.dialog.transfer;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;

public class DialogTransferViewController 
{
	
	@FXML
    private Label labNomeFile;
	
	@FXML
    private Label labDimFile;
	
	@FXML
    private Label labResult;
	
	/**
	 * Capitalised field names must still equal their fx:id exactly for injection to find them.
	 */
	@FXML
    private TextField TextNomeFile;
	
	@FXML
    private TextField TextDimFile;
	
	/**
	 * Both progress controls take values from 0 to 1, and a negative value shows the indeterminate
	 * animation.
	 */
	@FXML
    private ProgressBar prog;
	
	@FXML
    private ProgressIndicator ind;

	public Label getLabNomeFile() {
		return labNomeFile;
	}

	public void setLabNomeFile(Label labNomeFile) {
		this.labNomeFile = labNomeFile;
	}

	public Label getLabDimFile() {
		return labDimFile;
	}

	public void setLabDimFile(Label labDimFile) {
		this.labDimFile = labDimFile;
	}

	public Label getLabResult() {
		return labResult;
	}

	public void setLabResult(Label labResult) {
		this.labResult = labResult;
	}

	public TextField getTextNomeFile() {
		return TextNomeFile;
	}

	/**
	 * The parameter name differs from the field only in case, so no this. qualifier is needed to
	 * reach the field.
	 */
	public void setTextNomeFile(TextField textNomeFile) {
		TextNomeFile = textNomeFile;
	}

	public TextField getTextDimFile() {
		return TextDimFile;
	}

	public void setTextDimFile(TextField textDimFile) {
		TextDimFile = textDimFile;
	}

	public ProgressBar getProg() {
		return prog;
	}

	public void setProg(ProgressBar prog) {
		this.prog = prog;
	}

	public ProgressIndicator getInd() {
		return ind;
	}

	public void setInd(ProgressIndicator ind) {
		this.ind = ind;
	}
}
