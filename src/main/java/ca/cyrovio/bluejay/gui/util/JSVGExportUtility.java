package ca.cyrovio.bluejay.gui.util;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.batik.apps.svgbrowser.JPEGOptionPanel;
import org.apache.batik.apps.svgbrowser.PNGOptionPanel;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.image.TIFFTranscoder;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.w3c.dom.svg.SVGDocument;

/**
 * SVG export utility class. Utilizes Batik classes to transcode SVGs
 * into PNG, JPEG, SVG, and TIFF images.
 */
public class JSVGExportUtility {

	public static final String TIF_DESC = "TIFF (Prepress Image)";
	public static final String PNG_DESC = "PNG (Web Image)";
	public static final String JPG_DESC = "JPEG (Lossy Web Image)";
	public static final String SVG_DESC = "SVG (Scalable Vector Graphics)";
	public static final String TIF_EXT = ".tif";
	public static final String PNG_EXT = ".png";
	public static final String JPG_EXT = ".jpg";
	public static final String SVG_EXT = ".svg";
	//Needed for PNG indexed transcoding:
	public static final int PNG_KEY_INDEXED = 8;

	/**
	 * Static, so every export reopens the chooser in the last directory used; null means the
	 * chooser's default directory.
	 */
	private static File currentDir = null;

	public static void exportDocument(SVGDocument doc) {
		JSVGExportUtility.exportDocument(doc, null, null);
	}

	public static void exportDocument(final SVGDocument doc, final AffineTransform viewingTrans, final Dimension canvasDims) {
		if (doc != null) {
			// The chooser runs on a new thread, so exportDocument returns at once; a null doc does
			// nothing. Each format export then starts one more thread.
			new Thread() {
				public void run() {
					JFileChooser fileChooser = new JFileChooser(currentDir);
					fileChooser.setDialogTitle("Export as raster image");

					fileChooser.setFileHidingEnabled(false);
					fileChooser
							.setFileSelectionMode(JFileChooser.FILES_ONLY);

					// Add the file filter options
					DescriptiveFileFilter filter = null ;

					filter = new DescriptiveFileFilter(TIF_EXT, TIF_DESC);
					fileChooser.addChoosableFileFilter(filter);

					filter = new DescriptiveFileFilter(JPG_EXT, JPG_DESC);
					fileChooser.addChoosableFileFilter(filter);

					filter = new DescriptiveFileFilter(PNG_EXT, PNG_DESC);
					fileChooser.addChoosableFileFilter(filter);
					
					filter = new DescriptiveFileFilter(SVG_EXT, SVG_DESC);
					fileChooser.addChoosableFileFilter(filter);
					
					// No typical "All" option
					fileChooser.setAcceptAllFileFilterUsed(false);

					// Show the dialog window
					int returnVal = fileChooser.showSaveDialog(null);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						currentDir = fileChooser.getCurrentDirectory();
						
						// Only the translation is used, and scaling is ignored. Translate (-40,
						// -25) on an 800x600 canvas gives "40.0 25.0 800 600". The attribute is
						// written into the shown document itself.
						if(viewingTrans!=null && canvasDims!=null) {
							org.w3c.dom.Element rootElement= doc.getRootElement();
							String newViewBoxString= "" 
								+ (viewingTrans.getTranslateX() * -1) + " "
								+ (viewingTrans.getTranslateY() * -1) + " "
								+ (canvasDims.width) + " "
								+ (canvasDims.height) + "";
			
							rootElement.setAttribute("viewBox",
									newViewBoxString);
						}

						File selectedFile = fileChooser.getSelectedFile();
						String fileName = selectedFile.getName();
						// The filter is identified by its description below, so the four
						// descriptions must stay distinct.
						FileFilter selectedFileFilter = fileChooser
								.getFileFilter();

						// A typed extension wins over the selected filter. Matching is
						// case-sensitive, so "a.PNG" falls through and, with the PNG filter
						// selected, becomes "a.PNG.png".
						if (fileName.endsWith(JPG_EXT)) {
							exportJPG(doc, selectedFile);
						} else if (fileName.endsWith(PNG_EXT)) {
							exportPNG(doc, selectedFile);
						} else if (fileName.endsWith(TIF_EXT)) {
							exportTIF(doc, selectedFile);
						}
						else if (fileName.endsWith(SVG_EXT)) {
							exportSVG(doc, selectedFile);
						}else {

							// No extension. Check selected extension type.
							if (selectedFileFilter.getDescription().equals(
									JPG_DESC)) {
								File file = new File(
										selectedFile.getParent(), fileName
												+ JPG_EXT);
								exportJPG(doc, file);
							} else if (selectedFileFilter.getDescription()
									.equals(PNG_DESC)) {
								File file = new File(
										selectedFile.getParent(), fileName
												+ PNG_EXT);
								exportPNG(doc, file);
							} else if (selectedFileFilter.getDescription()
									.equals(TIF_DESC)) {
								File file = new File(
										selectedFile.getParent(), fileName
												+ TIF_EXT);
								exportTIF(doc, file);
							} 
							else if (selectedFileFilter.getDescription()
									.equals(SVG_DESC)) {
								File file = new File(
										selectedFile.getParent(), fileName
												+ SVG_EXT);
								exportSVG(doc, file);
							} 
							else {
								System.err
										.println("Could not determine file type for "
												+ fileName);
							}
						} // if-else end
					} // if end
				} // run end
			}.start();
		} // if end
	}
	
	/**
	 * Tells the user that the export to outputFile failed, and why.
	 */
	private static void exportFailed(File outputFile, Exception e) {
		JOptionPane.showMessageDialog(null, "Could not export " + outputFile + ": " + e.getMessage(),
				"Export failed", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Export the current Diagram as a JPG image.
	 * @param doc SVG Diagram to export
	 * @param outputFile image output file
	 */

	public static void exportJPG(final SVGDocument doc,
			final File outputFile) {
		// The quality dialog runs on the calling thread, but the write happens on another new
		// thread, so this returns before the file exists.
		float quality = JPEGOptionPanel.showDialog(null);
		final JPEGTranscoder transcoder = new JPEGTranscoder();
		transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, new Float(
				quality));
		new Thread() {
			public void run() {
				try {
					OutputStream ostream = new BufferedOutputStream(
							new FileOutputStream(outputFile));
					// A failure is shown in a dialog; flush and close are reached only after a
					// successful transcode.
					transcoder.transcode(new TranscoderInput(doc),
							new TranscoderOutput(ostream));
					ostream.flush();
					ostream.close();
				} catch (Exception e) {
					exportFailed(outputFile, e);
				}
			}
		}.start();

	}
	
	/**
	 * Export the current Diagram as a PNG image.
	 * @param doc SVG Diagram to export
	 * @param outputFile image output file
	 */
	public static void exportPNG(final SVGDocument doc,
			final File outputFile) {
		boolean isIndexed = PNGOptionPanel
				.showDialog(null);

		final PNGTranscoder transcoder = new PNGTranscoder();
		// White is forced transparent in every PNG export, indexed or not.
		transcoder.addTranscodingHint(
				PNGTranscoder.KEY_FORCE_TRANSPARENT_WHITE, new Boolean(true));
		if (isIndexed) {
			transcoder
					.addTranscodingHint(PNGTranscoder.KEY_INDEXED, new Integer(
							PNG_KEY_INDEXED));
		}
		
		new Thread() {
			public void run() {
				try {
					OutputStream ostream = new BufferedOutputStream(
							new FileOutputStream(outputFile));
					transcoder.transcode(new TranscoderInput(doc),
							new TranscoderOutput(ostream));
					ostream.flush();
					ostream.close();
				} catch (Exception e) {
					exportFailed(outputFile, e);
				}
			}
		}.start();
	}
	
	/**
	 * Export the current Diagram as a TIF image.
	 * @param doc SVG Diagram to export
	 * @param outputFile image output file
	 */
	public static void exportTIF(final SVGDocument doc,
			final File outputFile) {
		// TIFF uses the transcoder defaults, with no hints and no option dialog.
		final TIFFTranscoder transcoder = new TIFFTranscoder();
		new Thread() {
			public void run() {
				try {
					OutputStream ostream = new BufferedOutputStream(
							new FileOutputStream(outputFile));
					transcoder.transcode(new TranscoderInput(doc),
							new TranscoderOutput(ostream));
					ostream.flush();
					ostream.close();
				} catch (Exception e) {
					exportFailed(outputFile, e);
				}
			}
		}.start();
	}
	
	/**
	 * Export the current Diagram as an SVG file.
	 * @param doc SVG Diagram to export
	 * @param outputFile image output file
	 */
	public static void exportSVG(final SVGDocument doc,
			final File outputFile) {
		final SVGTranscoder transcoder = new SVGTranscoder();
		new Thread() {
			public void run() {
				try {
					Writer writer = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
					transcoder.transcode(new TranscoderInput(doc),
							new TranscoderOutput(writer));
					writer.flush();
					writer.close();
				} catch (Exception e) {
					exportFailed(outputFile, e);
				}
			}
		}.start();
	}
	
}
