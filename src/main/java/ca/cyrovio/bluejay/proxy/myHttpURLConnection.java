package ca.cyrovio.bluejay.proxy;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * HttpURLConnection wrapper whose getInputStream() delivers the
 * fetched document as XML.
 */
public class myHttpURLConnection extends HttpURLConnection{
    
    /**
     * The original connection object.
     */
    private URLConnection filelocConnection;
    
    /**
     * The constructor
     */
    public myHttpURLConnection(URL url) throws IOException{
	super(url);
	filelocConnection = url.openConnection();
    }
    
    /**
     * Return the input stream
     */
    public InputStream getInputStream() throws IOException{
	
	String temp = "";
	
	String html_line;     // for html file.
	String xml_line;      // for xml file.
	String html_xml_line; // for html and xml file.
	
	InputStream original_in = filelocConnection.getInputStream();
	InputStreamReader original_reader = new InputStreamReader(original_in);
	BufferedReader original_bin = new BufferedReader(original_reader);
	StringWriter new_html_stringWriter = new StringWriter();
	
	String content_encoding = filelocConnection.getContentEncoding();
	// the media type without parameters such as "; charset=..."
	String content_type     = String.valueOf(filelocConnection.getContentType()).split(";")[0].trim();
	
	if(content_type.equals("text/xml")||content_type.equals("application/xml")){ 
	    // XML is passed through, unzipped when gzip-encoded
	    if(content_encoding != null && (content_encoding.equals("x-gzip") || content_encoding.equals("gzip"))){
		return new GZIPInputStream(original_in); 
	    }
	    else
		return original_in;
	}
	
	else if(content_type.equals("text/html")||content_type.equals("text/plain")){ // Html case
	    
	    /* -Plain text is taken whole.
	     * -For Html only the text inside <pre> blocks is kept.
	     * -Unless the document is already XML, the text is converted to XML.
	     */  
	    String tag_str;
	    //read first line
	    if((html_xml_line = original_bin.readLine()) != null){

		if(html_xml_line.startsWith("<?xml")){
		    new_html_stringWriter.write(html_xml_line + "\n");
		    
		    while ( (xml_line = original_bin.readLine()) != null )
			new_html_stringWriter.write(xml_line + "\n");
		    
		    temp = new_html_stringWriter.toString();
		}
		else{
		    String temp_pre_open = null;
		    String temp_pre_close= null;
		    
		    boolean for_pre_or_text = false;
		    
		    int offset3 = 0; 
		    int offset4 = 0; 
		    
		    int flag = 0;
		    
		    // find pre
		    Pattern pre_open =Pattern.compile("<pre>"); 
		    //pattern 
		    Pattern pre_close =Pattern.compile("</pre>"); 
		    
		    Matcher m_pre_open; 
		    
		    Matcher m_pre_close; 
		    
		    //deal with plain text
		    if(content_type.equals("text/plain")){
			new_html_stringWriter.write(html_xml_line + "\n");;
			flag=1;
		    }
		    //deal with html
		    else if(content_type.equals("text/html")){
			
			m_pre_open=pre_open.matcher(html_xml_line); 
			if(m_pre_open.find()){
			    
			    offset3 = m_pre_open.end();
			    tag_str=html_xml_line.substring(offset3);
			    m_pre_close=pre_close.matcher(html_xml_line);
			    for_pre_or_text = !m_pre_close.find(offset3);
			    if(!for_pre_or_text)
				tag_str=html_xml_line.substring(offset3, m_pre_close.start());
			    new_html_stringWriter.write(tag_str + "\n");
			    
			    temp_pre_open = m_pre_open.group(); 
			}
		    }
		    
		    
		    //Read the rest of the text, then use Converter to convert it to XML
		    while ( (html_line = original_bin.readLine()) != null ){
			
			//find pattern close 
			m_pre_open = pre_open.matcher(html_line);
			m_pre_close= pre_close.matcher(html_line);
			
			//for html, only keep the text inside <pre> blocks
			if(flag==0){
			    if(m_pre_close.find()){
				offset4 = m_pre_close.start();
				temp_pre_close = m_pre_close.group();
				if(for_pre_or_text)
				    new_html_stringWriter.write(html_line.substring(0, offset4) + "\n");
				
				for_pre_or_text = false;
			    }
			    
			    // html data
			    if(for_pre_or_text){
				new_html_stringWriter.write(html_line + "\n");
				
			    }
			    
			    if ( m_pre_open.find() )   {    // find the opening <pre>
				offset3 = m_pre_open.end();
				tag_str=html_line.substring(offset3);
				
				temp_pre_open = m_pre_open.group();
			    
				for_pre_or_text = true; 
				if(m_pre_close.find(offset3)){
				    tag_str = html_line.substring(offset3, m_pre_close.start());
				    for_pre_or_text = false;
				}
				new_html_stringWriter.write(tag_str + "\n");
			    }
			}//if
			else{
			    new_html_stringWriter.write(html_line + "\n");
			    
			}
		    }//while
		    
		    temp = new Converter().convert( new_html_stringWriter.toString() );
		    
		} //else
		
	    } //if( (html_xml_line = original_bin.readLine()) != null)


	    original_in.close();
	    original_reader.close();
	    original_bin.close();
	    
	    //return a byteArrayInput stream to be compatible with superClass
	    return new ByteArrayInputStream(temp.getBytes());
	}
	
	//Don't handle other case
	else{
	    System.err.println("Could not deal with non-XML, non-HTML, non-plain text input file in myHTTPURLConnection");
	    original_bin.close();
	    return null;
	}
    }
    
    public boolean usingProxy(){
	return false;
    }
    
    public void disconnect(){
	
    }
    
    public void connect(){
	
    }
}
