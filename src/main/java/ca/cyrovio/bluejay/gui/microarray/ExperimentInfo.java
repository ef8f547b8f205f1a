/*
 * Holds one experiment's name, file location, format code, layout values (columns, gene count,
 * start row and column) and genome URL. Callers fill it through the constructors or setters, and
 * its custom serialization writes and reads these fields in one fixed order, so the two private
 * methods must be kept in step.
 */
package ca.cyrovio.bluejay.gui.microarray;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;

/**
 *	a wrapper for each experiment's information
 *	1. name of experiment
 *  2. experiment file and location
 */
public class ExperimentInfo implements Serializable{

	public String experimentName;
	public String fileLocation;
	public int fileFormat = 0;
	public int columns = 0;
	public int numGenes = 0;
	public int startColumn = 0;
	public int startRow = 0;
	public URL genomeURL;


	public ExperimentInfo(){}

	public ExperimentInfo( String eName, String fLocation, int fFormat ) {

		experimentName = eName;
		fileLocation = fLocation;
		fileFormat = fFormat;

	}

	public ExperimentInfo( String eName, String fLocation, int fFormat, URL url ) {

		File temp = null;
		try{
			// Creating a File object only builds a path and touches nothing on disk; a constructor
			// never yields null, so fileLocation is set unless an exception is thrown.
			temp = new File("Temp");
		} catch (Exception e){
			e.printStackTrace();
		}

		if( temp != null ){
			fileLocation = fLocation;
		}

		experimentName = eName;
		fileFormat = fFormat;
		genomeURL = url;
	}

	public ExperimentInfo( String eName ) {
		experimentName = eName;
	}

	@Override
	public String toString() {
		// Returns null when built with the no-argument constructor, since experimentName is never
		// set there.
		return experimentName;
	}

	public int getFileFormat(){
		return fileFormat;
	}

	public String getFileLocation(){
		return fileLocation;
	}

	public void setColumns(int cols){
		columns = cols;
	}

	public void setNumGenes( int nGenes ){
		numGenes  = nGenes;
	}

	/**
	 * Reports the name, location, start column, start row and URL only; format, columns and gene
	 * count are left out.
	 */
	public String getOutput(){

		String retval = "";
		retval += "Experiment Name\t:  " + experimentName + "\n";
		retval += "File Location\t\t:  " + fileLocation + "\n";
		retval += "Start Column\t\t:  " + startColumn + "\n";
		retval += "Start Row\t\t:  " + startRow + "\n";
		retval += "URL\t\t:  " + genomeURL + "\n";
		return retval;

	}

	public void setStartColumn(int startColumn){
		this.startColumn = startColumn;
	}

	public void setStartRow(int startRow){
		this.startRow = startRow;
	}

	public int getStartColumn(){
		return this.startColumn;
	}

	public int getStartRow(){
		return this.startRow;
	}

	public URL getURL(){
		return this.genomeURL;
	}

	/**
	 * Writes eight values in a fixed order; readObject must read them back in exactly this order,
	 * or the stream fails or values shift between fields.
	 */
	private void writeObject( ObjectOutputStream out ) throws IOException {
		out.writeObject( experimentName );
		out.writeObject( fileLocation );
		out.writeInt( fileFormat );
		out.writeInt( columns );
		out.writeInt( numGenes );
		out.writeInt( startColumn );
		out.writeInt( startRow );
		out.writeObject( genomeURL );
	}

	private void readObject( ObjectInputStream in ) throws IOException,ClassNotFoundException {
		experimentName = (String)in.readObject();
		fileLocation = (String)in.readObject();
		fileFormat = in.readInt();
		columns = in.readInt();
		numGenes = in.readInt();
		startColumn = in.readInt();
		startRow = in.readInt();
		genomeURL = (URL)in.readObject();
	}

}
