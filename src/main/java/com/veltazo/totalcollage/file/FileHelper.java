/*
 * Loads and stores text, and reads XML with DOM. readFile prefers a file in the app's internal
 * storage and otherwise opens the asset at the same path; writeFile replaces a private internal
 * file. The XML helpers parse a string into a Document and pick out child elements and their first
 * text content. Failures are logged or printed rather than thrown, so callers get null, an empty
 * string or a toast instead.
 */
package com.veltazo.totalcollage.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.Toast;

import com.veltazo.util.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileHelper {
	
	
	/**
	 * Returns the decoded content: an empty string if no stream could be opened, and null if
	 * reading fails.
	 */
	public String readFile(Context ctx, String path, boolean internal){
		boolean ok = false;
		String ret = null;
	      
		 InputStream is = null;
		 Writer writer = new StringWriter();
		 
		 if(internal){
		 	File internalFile = new File(ctx.getFilesDir().getAbsolutePath() + "/" + path);
		 	if(internalFile!=null)ok = internalFile.exists();
		 	// If the file exists but openFileInput fails, ok stays true, so assets are not tried
		 	// and the result is empty.
		 	if(ok){
			 	try {
					is = ctx.openFileInput(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		 	}else{
		 		DebugLog.log("File "+path+" not found, loading from assets");
		 	}
		 }
		 
		 if(!ok){
		   
			 AssetManager assetManager = ctx.getAssets();
			 try{
		   	  
		   	is = assetManager.open(path);
		      
			 }catch (IOException e) {
			       e.printStackTrace();
			 }
		 }

		 if(is != null){
		   
		     char[] buffer = new char[1024];
		       
		     try {
		       	
		       // Decodes as UTF-8, appending chunks of up to 1024 chars to the StringWriter.
		       Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		      
		       	int n;
		       	while ((n = reader.read(buffer)) != -1) {
		       	   writer.write(buffer, 0, n);
		       	}
		       	is.close();
		       	
			} catch (IOException e) {
				 Log.e("Error: " , e.getMessage());
				 return ret;
			}
		     
		 }
		 ret = writer.toString();
		return ret;
	}
	

 
	
	public void writeFile(Context ctx, String path, String content){
	
		FileOutputStream outStream=null;
		OutputStreamWriter  out=null;
		
		try{
			
			    // MODE_PRIVATE truncates any existing file of that name, so the whole content is
			    // replaced.
			    outStream = ctx.openFileOutput(path, Context.MODE_PRIVATE);
			    out =  new OutputStreamWriter(outStream);			    
			    out.write(content);
			    out.flush();
 
		} catch (Exception e) {
		       e.printStackTrace();   
		       Toast toast = Toast.makeText(ctx, "Can not save", Toast.LENGTH_SHORT);
		       toast.show();
		}finally{
			// Closing the writer flushes it and also closes outStream; the second close is then a
			// no-op.
			try{
				if(out!=null)out.close();
				if(outStream!=null)outStream.close();
				
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	      
	}
	
	
	/**
	 * Returns null when the parser cannot be created or the text is not well-formed XML; the error
	 * message is logged.
	 */
	public Document parseXml(String xml) {
	 	Document doc=null;   	
    	DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    	
		try {
			
		  	DocumentBuilder b = f.newDocumentBuilder();
		  	InputSource is = new InputSource();
		  	is.setCharacterStream(new StringReader(xml));
		  	doc = b.parse(is);
		  	
		} catch (ParserConfigurationException e) {
			Log.e("Error: " , e.getMessage());
		} catch (SAXException e) {
			Log.e("Error: " , e.getMessage());
		} catch (IOException e) {
			Log.e("Error: " , e.getMessage());
		}	
		
	  	return doc;
	}
	
	 /**
	  * Returns only the value of the first direct TEXT_NODE child. For an element holding text x,
	  * then a child element, then text y, the result is x. A null node, a node with no children or
	  * one with only element children gives an empty string.
	  */
	 final public String getTextValue(Node node) {
	    	String textVal = "";
	        if(node!=null){
	        	if (node.hasChildNodes()) {
	    	    	// there is some value... so give it
	            	Node child=node.getFirstChild();
	            	while(child!=null){
		            	if(child.getNodeType()==Node.TEXT_NODE){
		            		textVal = child.getNodeValue();
		            		break;
		            	}
	            		child = child.getNextSibling();
	            	}
	            }
	        }
	    	return textVal;
	    }
	 
	 
	 /**
	  * Searches direct children only and returns the first element whose node name equals
	  * elemName, or null. A non-element parent is reported on stderr and also gives null.
	  */
	 public Node findChildElement(String elemName, Node parentNode) {
		 
			if (parentNode.getNodeType() != Node.ELEMENT_NODE) {
				System.err.println("Error: Search node not of element type");
				return null;
			}
	
			if (parentNode.hasChildNodes()) {
				NodeList childNodes = parentNode.getChildNodes();
	
				for (int s = 0; s < childNodes.getLength(); s++) {
					Node node = childNodes.item(s);
					if (node.getNodeType() == Node.ELEMENT_NODE
							&& node.getNodeName().equals(elemName))
						return node;
				}
			}
			return null;
		}
	 
	 public String getElementText(Element parent, String tagName){
	    	// getElementsByTagName searches all descendants in document order, so a nested match
	    	// can be picked. With no match, item(0) is null and the result is an empty string.
	    	return getTextValue(parent.getElementsByTagName(tagName).item(0));
	    }

	 
}
