/*
 * Builds a tree of an S3 account's buckets and their folder-like keys inside a dialog. The FXML
 * loader first runs initialize, which adds OK and Cancel to the pane and installs a cell factory
 * that shows each item's name. setAccount must then be called, since it builds the whole tree from
 * a live bucket listing and sets it as the tree's root. It calls popolaFile once per bucket with
 * an empty prefix, and popolaFile recurses one level into each top-level folder key, so only two
 * levels of folders are built.
 */
package application.dialog.trees3;

import application.sql.Account;
import application.tab.colonna.ItemModel;
import application.utils.Costanti;

import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.TextFieldTreeCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.StringConverter;

import s3.command.Command;

public class TreeS3ViewController 
{
	/**
	 * Kept after setAccount so the account given there stays with the controller; the tree is
	 * built from it once, not refreshed.
	 */
	private Account account;
	
		@FXML
	    private DialogPane pane;
		
	    @FXML
	    private TreeView<ItemModel> trees3;

		public TreeView<ItemModel> getTrees3() {
			return trees3;
		}

		public void setTrees3(TreeView<ItemModel> trees3) {
			this.trees3 = trees3;
		}

		public DialogPane getPane() {
			return pane;
		}

		public void setPane(DialogPane pane) {
			this.pane = pane;
		}
		
		/**
		 * Blocks on remote listings for every bucket and its top-level folders, so on the UI
		 * thread the dialog waits until all listings return.
		 */
		public void setAccount(Account acc)
		{
			this.account=acc;
			ItemModel im=new ItemModel();
			im.setName("Account "+this.account.getName());
			im.setFullpath("");
			im.setBucket("");
			im.setSource("s3");
			im.setType("Root");
			TreeItem<ItemModel> root=new TreeItem<>(im);
			Command com=new Command(account);
			com.getBucketList().forEach((b)->{
				ItemModel im2=new ItemModel();
				im2.setName(b.getName());
				im2.setFullpath(b.getName());
				im2.setBucket(b.getName());
				im2.setSource("s3");
				im2.setType("B");
				
				//setta icona account
				File file2 = new File(Costanti.remote_account_icons);
				// The icon is loaded from a file path, scaled to 16 by 16 with aspect ratio kept
				// and smooth filtering, and a new image is built for every bucket.
				Image RootImage = new Image(file2.toURI().toString(),16,16, true, true);
				Node RootIco = new ImageView(RootImage);
				
				
				TreeItem<ItemModel> treeit = new TreeItem<>(im2,RootIco);
				
				List<TreeItem<ItemModel>> l=popolaFile(com,b,"");
				treeit.getChildren().addAll(l);
				
				root.getChildren().add(treeit);
				
				
			});
	        trees3.setRoot(root);
		}
		
		/**
		 * Returns only folder items: keys not ending in a slash are skipped, so plain files never
		 * enter the tree. With an empty prefix, a top-level key such as "a/" (one slash) becomes
		 * folder "a" and is listed again with "a/" as prefix; deeper keys like "a/b/" are skipped
		 * at that level. Under prefix "a/", "a/" itself is skipped while "a/b/" and "a/b/c/" both
		 * become direct children named "b" and "c", without further recursion.
		 */
		public List<TreeItem<ItemModel>> popolaFile(Command com1,Bucket b,String prefix){
			
			List<TreeItem<ItemModel>> l=new ArrayList<>();
			List<TreeItem<ItemModel>> l2;
			ObjectListing list=null;
			// A blank or whitespace prefix lists the whole bucket instead of a prefixed listing.
			if(prefix!=null&&prefix.trim().length()>0)
				list=com1.getObjectPrefixList(b.getName(), prefix);
			else
				list=com1.getObjectList(b.getName());
			TreeItem<ItemModel> t;
			
			ItemModel im=null;
			// A null listing yields an empty list, so the bucket or folder gets no children.
			if(list!=null)
				for(S3ObjectSummary o:list.getObjectSummaries())
				{
					l2=new ArrayList<>();
					im=new ItemModel();
					im.setName(o.getKey());
					im.setFullpath(o.getKey());
					im.setBucket(o.getBucketName());
					im.setSize(o.getSize());
					im.setDatamodifica(o.getLastModified());
					im.setSource("s3");
					im.setType("F");
					if(o.getKey().endsWith("/"))//CARTELLA
					{
						// A null prefix takes this branch for every folder key, recursing on each.
						if(prefix==null||(prefix.trim().length()==0&&contaOccurrenze(o.getKey(),"/")==1))
						{//primo livello espanso Root
							im.setName(o.getKey().substring(0,o.getKey().length()-1));
							im.setType("D");
							l2=popolaFile(com1,b,o.getKey());
						}
						else
							{
							 
							 // Skips the folder whose key equals the current prefix, which would
							 // otherwise appear as its own child.
							 if(prefix.trim().length()==0||prefix.trim().equals(o.getKey())) continue;
							   String tmp2=o.getKey().substring(0, o.getKey().length()-1);
							   im.setName(getFileName_S3Folder(tmp2));
							   im.setType("D");
								
							}
						File file = new File(Costanti.RegularIco);
						Image FolderImage = new Image(file.toURI().toString(),16,16, true, true);
						Node Folderico = new ImageView(FolderImage);
						t=new TreeItem<>(im,Folderico);
						if(l2!=null&&!l2.isEmpty())
							t.getChildren().addAll(l2);
						l.add(t);
					}
				}
				
			return l;
			
		}
		

	   @FXML
	    void initialize(){
		   pane.getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
		   // The disable state is computed once here from the selection at load time.
		   pane.lookupButton(ButtonType.OK).setDisable(trees3.getSelectionModel().getSelectedIndex()>=0);
	       trees3.setCellFactory(c -> {
	           TextFieldTreeCell<ItemModel> text = new TextFieldTreeCell<>();
	           
	           text.setConverter(new StringConverter<ItemModel>() {
	 
	               // The tree shows only the item's name, not its full path or type.
	               @Override
	               public String toString(final ItemModel i) {
	                   return i.getName();
	               }
	               // Applies an edited name to the cell's existing item and returns that same
	               // object, so the model is changed in place.
	               @Override
	               public ItemModel fromString(final String s) 
	               {
	            	    ItemModel i=text.getItem();
	            	    i.setName(s);
		               return i;
	               
	               }
	           });
	           
	           return text;
	       });
	   }
	   
	   /**
	    * Counts only the first character of the second argument; for "a/b/" and "/" it returns 2,
	    * and an empty second argument throws StringIndexOutOfBoundsException once the loop runs.
	    */
	   private int contaOccurrenze(String nome,String carattere)
	   {
		   int count=0;
		   for(int i=0;i<nome.length();i++)
		   {
			   if(nome.charAt(i)==carattere.charAt(0))
				   count++;
		   }
		   return count;
	   }

	   /**
	    * Returns the text after the last slash, so "a/b" gives "b"; with no slash the index is -1
	    * and the whole string comes back.
	    */
	   private String getFileName_S3Folder(String path){
			int idx=path.lastIndexOf("/");
			return path.substring(idx+1);
		}
		/**
		 * Returns everything up to and including the last slash, so "a/b" gives "a/" and a path
		 * with no slash gives an empty string.
		 */
		private String getPrefix_S3Folder(String path){
			int idx=path.lastIndexOf("/");
			return path.substring(0, idx+1);
		}
}
