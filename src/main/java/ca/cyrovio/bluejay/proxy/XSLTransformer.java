package ca.cyrovio.bluejay.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Applies the skeletonizer style-sheet to the document whose URL
 * is passed into the method transform() and returns the result as a Reader.
 * 
 * transform() also handles gzipped input.
 */

public class XSLTransformer
{
  static public final String DEFAULT_XSL_URL = "https://xsl-host.example/data/TIGR/tigrSkeletonizer2.xsl";
  
  private StringWriter sw = new StringWriter();
  
  public Reader transform(URL targetURL) throws IOException, TransformerException {
    sw = new StringWriter();
    
    // force the XSLTC transformer implementation
    java.util.Properties props = System.getProperties();
    props.put("javax.xml.transform.TransformerFactory","org.apache.xalan.xsltc.trax.TransformerFactoryImpl");
    System.setProperties(props);
    
    try {
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer t = tf.newTemplates(new StreamSource(DEFAULT_XSL_URL)).newTransformer();
      InputStream in = targetURL.openStream();
      try {
      if (targetURL.toString().endsWith("gz") ) { // means we are dealing with gzipped file
	t.transform(new StreamSource(new GZIPInputStream(in)), new StreamResult(sw));
      }
      else {
	t.transform(new StreamSource(in), new StreamResult(sw));
      }
      } finally {
        in.close();
      }
    } catch(OutOfMemoryError oome) { // may happen if mem isn't enough to load large xml into Memory 
      System.err.println("XSLTransformer.transform(): OutOfMemoryError: skeletonization failed, returning prematurely...");
    }
    
    return new StringReader(sw.toString());
  }
  
}
