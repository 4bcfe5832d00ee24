/*
 * Drives a transfer dialog's progress bar and indicator from AWS SDK progress events.
 * OpenDialogTransfer builds the dialog from FXML and stores its controller as the pane's user
 * data. The listener must be built with that dialog, because each content-length event fetches the
 * controller from it and resets both controls to zero. Byte-transfer events then add to a running
 * byte count and set both controls to that count divided by the announced size.
 */
package application.utils;

import application.Main;
import application.MainController;
import application.dialog.transfer.DialogTransferViewController;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressEventType;
import com.amazonaws.event.ProgressListener;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MyProgressListener implements ProgressListener {

	/**
	 * size and totalByteRead are shared by request and response events. totalByteRead is only ever
	 * added to, so one instance tracks one transfer.
	 */
	private double size=0.0;
	private double totalByteRead=0.0;
	private double totprogress=0.0;
	private MainController mc ;
	private DialogTransferViewController dtrans ;
	private Logger log = LogManager.getLogger(MyProgressListener.class);
	private Dialog<ButtonType> dialog;

	public MyProgressListener(Dialog<ButtonType> d) {
		dialog=d;
		mc = Main.getMainController();

	}
	/**
	 * This constructor leaves dialog null, so progressChanged needs the other constructor. This
	 * one only suits calling OpenDialogTransfer.
	 */
	public MyProgressListener() {
		mc = Main.getMainController();

	}

	@Override
	public void progressChanged(ProgressEvent progressEvent) {		

		if(progressEvent.getEventType()==ProgressEventType.REQUEST_CONTENT_LENGTH_EVENT){
			size=progressEvent.getBytes();
			dtrans = (DialogTransferViewController) dialog.getDialogPane().getUserData();
			dtrans.getProg().setProgress(0);
			dtrans.getInd().setProgress(0);
		}
		if(progressEvent.getEventType()==ProgressEventType.RESPONSE_CONTENT_LENGTH_EVENT){
			size=progressEvent.getBytes();

			dtrans = (DialogTransferViewController) dialog.getDialogPane().getUserData();
			dtrans.getProg().setProgress(0);
			dtrans.getInd().setProgress(0);
			
		}
		// Relies on dtrans set by an earlier length event. Example: size 2,000,000 and 500,000
		// bytes transferred set both controls to 0.25 and totprogress to 25.
		if(progressEvent.getEventType()==ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT){
			totalByteRead +=progressEvent.getBytesTransferred();
			totprogress= (totalByteRead/size)*100;
			double totprogressBar= (totalByteRead/size);
			dtrans.getProg().setProgress(totprogressBar);
			dtrans.getInd().setProgress(totprogressBar);
		}
		if(progressEvent.getEventType()==ProgressEventType.RESPONSE_BYTE_TRANSFER_EVENT){
			totalByteRead +=progressEvent.getBytesTransferred();
			totprogress= (totalByteRead/size)*100;
			double totprogressBar= (totalByteRead/size);
			dtrans.getProg().setProgress(totprogressBar);
			dtrans.getInd().setProgress(totprogressBar);
		}
		if(progressEvent.getEventType()==ProgressEventType.TRANSFER_COMPLETED_EVENT){
			log.debug("completed "+" ******");
		}

	}
	
	public Dialog<ButtonType> OpenDialogTransfer(){		
		
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(Main.class.getResource("dialog/transfer/transfer.fxml"));
		DialogPane d=null;
		try {
			d = loader.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		Dialog<ButtonType> dialog = new Dialog<ButtonType>();
		dialog.setDialogPane(d);    

		dialog.setTitle("Trasferimento File");
		dialog.initModality(Modality.WINDOW_MODAL);
		dialog.initStyle(StageStyle.DECORATED);
		// WINDOW_MODAL blocks input only to this owner, the main window, while the dialog is
		// shown.
		dialog.initOwner(Main.getMainController().getTabpane().getScene().getWindow());
		DialogTransferViewController dtrans = loader.getController();
		// The listener built with this dialog finds the progress controls through this user data.
		d.setUserData(dtrans);
		return dialog;

	}

}
