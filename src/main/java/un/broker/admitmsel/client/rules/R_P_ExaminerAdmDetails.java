/*
 * Sends the document's "normal" and "keys" data to the server as an examiner-details request and
 * opens any PDF that comes back in the system browser through a temporary file. perform builds the
 * request from clones of both datasets, trimming numbered sub-datasets through tryToTrim.
 * StartPrint opens a non-modal wait dialog, keeps it in dlg, and EndPrint hides and disposes it.
 * Both constructors enable multithreaded running and make the rule wait for the document's close
 * event.
 */
package un.broker.admitmsel.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.OSBrowser;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KEndOfTransactionDialog;
import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.D_AdmItmSel;
import un.broker.admitmsel.client.VD_AdmItmSel;

public class R_P_ExaminerAdmDetails extends AsynchronousRule implements C_AdmItmSel
	{
	private VD_AdmItmSel vd;
	private boolean bPreview;
	private D_AdmItmSel doc;
	private KEndOfTransactionDialog dlg=null;
   
   /**
    * Registers the rule to run in multiple threads and to wait for DO_CLOSE_DOCUMENT; bPreview
    * keeps its default false here.
    */
   public R_P_ExaminerAdmDetails(VD_AdmItmSel vd,Document doc)
      {
      this.vd=vd;
      this.doc=(D_AdmItmSel)doc;
      this.supportMultiThread(true);
      this.addWaitEvent(doc,KernelEventConstants.DO_CLOSE_DOCUMENT);
      }

   public R_P_ExaminerAdmDetails(boolean bPreview, VD_AdmItmSel vd, D_AdmItmSel doc)
   {
     this.vd = vd;
     this.doc = doc;
     this.bPreview = bPreview;
     this.supportMultiThread(true);
     this.addWaitEvent(doc,KernelEventConstants.DO_CLOSE_DOCUMENT);
   }

   public void perform(KernelEvent e)
   {
     
      // The request data is read from the event's source document, but the request is sent through
      // the doc field.
      D_AdmItmSel adm=(D_AdmItmSel)e.getSource();

      // Trimming works on this clone, and both clones are then placed together in admAll as the
      // request payload.
      DataSet admNormal= (DataSet) adm.ds("normal").clone();
      tryToTrim(admNormal);

	  DataSet admAll = new DataSet();
	  admAll.addData(admNormal);
	  
	  DataSet admKeys= (DataSet) adm.ds("keys").clone(); 

	 admAll.addData(admKeys);
	  
    TransactionEvent te=doc.applyMiddleEvent(EXAMINER_DETAILS, admAll);
	
   // Nothing is shown when the event failed, returned no result or returned no PDF element.
   if(te.getException() == null && te.getResult() != null)			
     {
      	 if ( te.getResult().de("PDF") != null)
        		{	 
		 		// check if no result or error
	   			if ( "NOT_REGISTERED".equals(te.getResult().de("ERR").getContentString()) )
	   				{
	   				KOptionPane.showMessageDialog( DesktopMain.sharedInstance()
								,lng( "Declaration not registered")
								,lng( "Empty report")
								,JOptionPane.WARNING_MESSAGE );
	   				return ;
	   				}
	   	
    			StartPrint();
    
    			File temp=null;
			    boolean onePdf=false;
			    try
			      {
				  byte[] result = (byte[]) te.getResult().de("PDF").getContent();
				  if(result!=null && result.length>0)
				    {
				    // The bytes are written to a temporary .pdf file so the browser can open it by
				    // URL; a null or empty PDF leaves onePdf false and nothing is opened.
				    temp=File.createTempFile("PDF",".pdf");
				    onePdf=true;
				    try(OutputStream out=new FileOutputStream(temp))
				      {
				      out.write(result);
				      }
				    }
				 }
			      catch(IOException io_exp)
				{
				// A failed write removes the temporary file.
				if(temp!=null)
				 {
				 temp.delete();
				 temp=null;
				 }
				}
			    try
				    {
				    	if (onePdf)
				    	OSBrowser.displayURL(temp.toURL().toString());
				    }
				    
				    catch(Exception ex)
				    {
				    	EndPrint();
				    }
     			}	 		
		EndPrint();	
		return ;
     }
  
   }
   
   	private void tryToTrim(DataSet set){
    	// Walks the dataset tree and trims each KNumberedSubDataSet in the applyBeforeTree step;
    	// other data is left alone.
    	set.doDownwards(new DataSet.RunnableOnData() {
    		public boolean check(Data data){		
    			return data instanceof KNumberedSubDataSet;
    		}
    		
    		public void applyBeforeTree(Data data){
	    		((KNumberedSubDataSet)data).trim();
    		}
    		
    		public void applyAfterTree(Data data){
    		}});	     
    }
   
   protected void StartPrint()
     {
    dlg=new KEndOfTransactionDialog( DesktopMain.sharedInstance(),
				lng("Printing ..."),0, null);
     dlg.setTitle(lng("Please wait"));
     dlg.setModal(false);
     dlg.setVisible(true);
     }
     
   protected void EndPrint()
     {
     if(dlg !=null)
       {
       dlg.setVisible(false);
       dlg.dispose();
       }
     }
     
   /**
    * Returns true only when Integer.parseInt accepts the text: "42" and "-7" give true, while
    * "4.2", "", null and "3000000000" (beyond int range) give false.
    */
   public static boolean isValidInteger(String nbr) 
   { 

   boolean isValid = true; 
   try 
     { 
     Integer.parseInt(nbr); 
     } 
   catch (Exception ex) 
     { 
    isValid = false; 
    } 
   return isValid; 
   } 
   
     /**
      * Looks up the localized text for the key in the un.asybrk message bundle.
      */
     private static String lng(String property)
	{return IntlObj.createMessage("un.asybrk",property);
	}
     
	}
