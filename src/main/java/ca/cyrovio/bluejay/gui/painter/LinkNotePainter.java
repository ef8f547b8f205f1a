package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;

public class LinkNotePainter extends BasicPainter{

  @Override
  public void paint(AbstractLinearGraphics alg, DTDElementInstance e) throws Exception {
    //make a hyperlink between the html text and the element
    alg.startHyperlink(e, false);

    Color origColor = alg.getColor();
    alg.setColor(Color.red);

    //Draw the note text, or nothing if the element has no note
    String note_string = e.getAttribute("note");
    if (note_string == null) {
      note_string = "";
    }
    alg.drawString(note_string, "", null);

    alg.setColor(origColor);
    alg.endHyperlink();
    alg.drawString(" ", "", null);
  }

  @Override
  public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance e) throws Exception {
    //No additions to the legend required
  }

  @Override
  public String getLegendLabel(DTDElementInstance e) {
    //No additions to the legend required
    return null;
  }

  @Override
  public String getToolTip(DTDElementInstance e)
  {
    return null;
  }
}
