package ca.cyrovio.bluejay.proxy;

import iubio.readseq.BioseqFormats;
import iubio.readseq.BioseqWriterIface;
import iubio.readseq.Readseq;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

public class Converter {
    
    private StringWriter sWriter = new StringWriter();
    
    /*	Convert() takes in just a String, the format is irrelavent
     *	This method uses the Readseq interface to determine the format
     *	of the string it is receiving
     *  Readseq outputs the converted string to a StringWriter
     *	The String written to the StringWriter is then returned	*/
    public String convert(String in)
    {   
        
        try
        {
            Readseq rd = new Readseq();
            
            sWriter = new StringWriter();
            // hand it a stream (a string that looks like a file)
            rd.setInputObject( new StringReader(in) );
            
            // we create a writer with format XML
            BioseqWriterIface bwi = BioseqFormats.newWriter( BioseqFormats.formatFromName("xml") );
            bwi.setOutput(sWriter);
            bwi.writeHeader();
            
            if ( rd.isKnownFormat() && rd.readInit() ){
                // converts from unknown format to XML and sends it to StringWriter
                rd.readTo(bwi);
            }
            
            bwi.writeTrailer();
            bwi.close();
        }
        catch(Exception e)
        { 
            e.printStackTrace();
        }
        
        return sWriter.toString();
    }
    
    /*	Converts a properly formatted sequence file into XML	*/
    public Reader convertFile(String path)
    {
        FileReader fr = null;
        try
        {
            sWriter = new StringWriter();
            fr = new FileReader(path);
            Readseq rd = new Readseq();

            // hand it a stream (a text file)
            String sTitle = rd.setInputObject(fr);
            System.out.println("Reading from " + sTitle);

            // we create a writer with format XML
            BioseqWriterIface bwi = BioseqFormats.newWriter( BioseqFormats.formatFromName("xml") );
            bwi.setOutput(sWriter);
            bwi.writeHeader();
            
            if ( rd.isKnownFormat() && rd.readInit() ){
                //Reformats unknown format into XML and outputs to StringWriter
                rd.readTo(bwi);
            }
            
            bwi.writeTrailer();
            bwi.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fr != null) try { fr.close(); } catch (IOException e) { }
        }
        
        //return XML file as StringReader
        return new StringReader(sWriter.toString());
    }
    
}
