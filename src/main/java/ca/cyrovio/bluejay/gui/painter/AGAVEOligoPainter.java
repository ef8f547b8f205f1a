/*
 * Draws oligonucleotide features on a linear sequence view as colored boxes with centered labels.
 * The color and legend entry come from whether the element's substandard and multibinding
 * attributes are present and non-empty. The constructor builds one solid swatch image per color
 * for the legend. updateLegendItem requests the positive and negative tick and label lanes at
 * level of detail 80, including one set per comparison genome, and clears the "lane line drawn"
 * flags. paint then draws each genome's negative lane line once per pass before drawing the
 * feature itself, so updateLegendItem should run before each paint pass.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.impl.BluejayDTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.Legend;
import ca.cyrovio.bluejay.gui.comparison.ComparisonPool;
import ca.cyrovio.bluejay.gui.comparison.Genome;
import ca.cyrovio.bluejay.gui.menu.ComparisonMenuManager;
import ca.cyrovio.bluejay.gui.util.Debug;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class AGAVEOligoPainter extends AGAVEPainter {
  private static final Color colorNoType = Color.black;

  private static final String DEFAULT_LEGEND_LABEL = "Standard oligo";

  private static final Color colorSubstandardType = Color.red;

  private static final String SUBSTANDARD_LEGEND_LABEL = "Substandard oligo";

  private static final String SUBSTANDARD_ATTR = "substandard";

  private static final Color colorMultiSubstandardType = Color.orange;

  private static final String MULTI_SUBSTANDARD_LEGEND_LABEL = "Substandard multi-site oligo";

  /**
   * Static but not final: it is created by the first constructor call and then shared by every
   * instance.
   */
  private static Color colorMultibindingType = null;

  private static final String MULTIBINDING_LEGEND_LABEL = "Multi-site binding oligo";

  private static final String MULTIBINDING_ATTR = "multibinding";

  private Image noTypeImage;

  private Image substandardImage;

  private Image multiSubstandardImage;

  private Image multibindingImage;

  private LaneManager laneMgr;

  /**
   * Set once the master genome's negative lane line has been drawn in the current pass, and
   * cleared again by updateLegendItem.
   */
  private boolean laneDrawn;

  public int getPriority() {
    return 80;
  }

  public AGAVEOligoPainter(LaneManager laneMgr) {
    this.laneMgr = laneMgr;
    if (colorMultibindingType == null) {
      colorMultibindingType = new Color(128, 128, 0);
    }
    // Create the basic colors for the legend.
    noTypeImage = new BufferedImage(Legend.SWATCH_WIDTH,
        Legend.SWATCH_HEIGHT, BufferedImage.TYPE_INT_RGB);

    Graphics g = noTypeImage.getGraphics();
    g.setColor(colorNoType);
    g.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);

    substandardImage = new BufferedImage(Legend.SWATCH_WIDTH,
        Legend.SWATCH_HEIGHT, BufferedImage.TYPE_INT_RGB);

    g = substandardImage.getGraphics();
    g.setColor(colorSubstandardType);
    g.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);

    multiSubstandardImage = new BufferedImage(Legend.SWATCH_WIDTH,
        Legend.SWATCH_HEIGHT, BufferedImage.TYPE_INT_RGB);

    g = multiSubstandardImage.getGraphics();
    g.setColor(colorMultiSubstandardType);
    g.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);

    multibindingImage = new BufferedImage(Legend.SWATCH_WIDTH,
        Legend.SWATCH_HEIGHT, BufferedImage.TYPE_INT_RGB);

    g = multibindingImage.getGraphics();
    g.setColor(colorMultibindingType);
    g.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
  }

  public void paint(AbstractLinearGraphics g, DTDElementInstance el)
      throws Exception {
    int target = el.getTarget();
    int lod = g.getLOD();

    // An element without a target only logs an error and draws nothing.
    if (target == DTDElementInstance.NOT_A_TARGET) {
      System.err.println("Ooops.  parent of " + el.getLocalName()
          + "was not a target");
    } else {
      // The range may run backwards, so start and end are normalized so that start is never
      // greater than end. For example, {120, 95} gives reverse true, start 95 and end 120.
      int[] range = g.isInTextMode() ? getOrigFeatureRange(el) : getFeatureRange(el);
      boolean reverse = range[1] < range[0];
      int start = reverse ? range[1] : range[0];
      int end = reverse ? range[0] : range[1];
      // A slaveNum of 0 means the master genome. Any other value indexes the comparison pool's
      // genome list, so index 0 of that list is never looked up here.
      int slaveNum = ((BluejayDTDElementInstance)el).getSlaveNum();

      ComparisonPool comparisonPool = g.getVisibilityManager().getDList().getComparisonPool();
      if (slaveNum != 0) {
        Genome comparisonGenome = (Genome) comparisonPool.getSeqsFromPool().elementAt(slaveNum);
        double[] r = laneMgr.getLane("slave_neg_oligo_tick"+Integer.toString(slaveNum),lod);
        // The per-genome flag is set only when the lane exists, so a missing lane is looked up
        // again for the next element. The master's flag below is set even when its lane is
        // missing.
        if (!comparisonGenome.isOligoLaneDrawn() && r != null)
        {
          drawLaneLine(g,target,r[0]);
          comparisonGenome.setOligoLaneDrawn(true);
        }
      }
      else {
        if (!laneDrawn) {
          double[] baseLane = laneMgr.getLane("Negative oligo lane", lod);
          if (baseLane != null) drawLaneLine(g,target,baseLane[0]);
          laneDrawn = true;
        }
      }

      String label = el.getAttribute("label");

      boolean isReverse = ((TargetAppearance) g.getTargetAppearances().
          elementAt(target)).isReverseComplement();

      // The caller's color is saved and restored on every exit path below.
      Color origColor = g.getColor();

      Color color = colorNoType;
      Image legendImage = null;
      String legendLabel = DEFAULT_LEGEND_LABEL;

      // An attribute counts only when it is present and non-empty. Substandard is checked first:
      // both attributes give orange, substandard alone gives red, multibinding alone gives olive,
      // and neither gives black with the default label.
      if ((el.getAttribute(SUBSTANDARD_ATTR) != null) && !(el.getAttribute(SUBSTANDARD_ATTR).equals(""))) {
        if ((el.getAttribute(MULTIBINDING_ATTR) != null) && !(el.getAttribute(MULTIBINDING_ATTR).equals(""))) {
          color = colorMultiSubstandardType;
          legendImage = multiSubstandardImage;
          legendLabel = MULTI_SUBSTANDARD_LEGEND_LABEL;
        } else {
          color = colorSubstandardType;
          legendImage = substandardImage;
          legendLabel = SUBSTANDARD_LEGEND_LABEL;
        }
      } else if ((el.getAttribute(MULTIBINDING_ATTR) != null) && !(el.getAttribute(MULTIBINDING_ATTR).equals(""))) {
        color = colorMultibindingType;
        legendImage = multibindingImage;
        legendLabel = MULTIBINDING_LEGEND_LABEL;
      } else {
        legendImage = noTypeImage;
      }

      // Legend items are added only in debug-legend mode. Each carries a selector that matches the
      // same attribute combination as the chosen color.
      if (Debug.legend) {
        if (SUBSTANDARD_LEGEND_LABEL.equals(legendLabel)) {
          g.getLegend().addItem(legendImage, legendLabel,
              "//agave:oligonucleotide[@agave:" + SUBSTANDARD_ATTR + "]",
              el.getXPointer(), color);
        } else if (MULTI_SUBSTANDARD_LEGEND_LABEL.equals(legendLabel)) {
          g.getLegend().addItem(legendImage, legendLabel,
              "//agave:oligonucleotide[@agave:" + MULTIBINDING_ATTR + " and @agave:"
              + SUBSTANDARD_ATTR + "]",
              el.getXPointer(), color);
        } else if (MULTIBINDING_LEGEND_LABEL.equals(legendLabel)) {
          g.getLegend().addItem(legendImage, legendLabel,
              "//agave:oligonucleotide[@agave:" + MULTIBINDING_ATTR + "]",
              el.getXPointer(), color);
        } else {
          g.getLegend().addItem(legendImage, DEFAULT_LEGEND_LABEL,
              "//agave:oligonucleotide[not(@agave:" + MULTIBINDING_ATTR + ") "
              + "and not(@agave:" + SUBSTANDARD_ATTR + ")]",
              el.getXPointer(), color);
        }
      }

      double scale = (g.getTarget(target)).getScale();

      g.setColor(color);

      // Boxes and labels are drawn only at level of detail 80 and a scale of at most 1.0.
      // Otherwise only the lane line above may be drawn.
      if (lod == 80 && scale <= 1.0) {
        double[] os;
        double[] as;
        int labelOffset;

        // Chooses the strand by comparing the feature's direction with the target's
        // reverse-complement flag. For example, a forward feature on a non-reversed target gives
        // false == false, so it uses the positive lanes with label offset 30. A mismatch uses the
        // negative lanes with offset 40.
        if ((reverse == isReverse)) {
          if (slaveNum != 0) {
            os = laneMgr.getLane("slave_pos_oligo_tick"+Integer.toString(slaveNum), lod);
            as = laneMgr.getLane("slave_pos_oligo_label"+Integer.toString(slaveNum), lod);
          }
          else {
            os = laneMgr.getLane("Positive oligo lane", lod);
            as = laneMgr.getLane("Positive oligo label lane", lod);
          }
          labelOffset = 30;
        } else {
          if (slaveNum != 0) {
            os = laneMgr.getLane("slave_neg_oligo_tick"+Integer.toString(slaveNum), lod);
            as = laneMgr.getLane("slave_neg_oligo_label"+Integer.toString(slaveNum), lod);
          }
          else {
            os = laneMgr.getLane("Negative oligo lane", lod);
            as = laneMgr.getLane("Negative oligo label lane", lod);
          }
          labelOffset = 40;
        }

        // Without an allocated tick lane, the feature is skipped but the color is still restored.
        if (os == null) {
          g.setColor(origColor);
          return;
        }

        // Passes the tick lane's two values along with the normalized start and end.
        g.fillRect(target, start, end, os[0], os[1]);

        double boxWidth = (end - start + 1) * scale;

        // The label is centered on the integer midpoint of the range. For example, start 95 and
        // end 120 give 107.
        g.drawString(target, label, null, (start + end) / 2,
            as[0], as[1], labelOffset);
      }

      g.setColor(origColor);
    }
  }

 // end paint()

 public void updateLegendItem (AbstractLinearGraphics g,DTDElementInstance el)
                 throws Exception
 {
   int lod = g.getLOD();
   // Lanes are requested only at level of detail 80, the same level at which paint draws boxes.
   if (lod == 80)
   {

     String[] laneNames = new String[] {"Positive oligo lane","Negative oligo lane",
                                        "Positive oligo label lane","Negative oligo label lane"};

     requestLanes(laneMgr, this, lod, laneNames);

     ComparisonPool comparisonPool = g.getVisibilityManager().getDList().getComparisonPool();
     // Comparison lanes are requested for pool indices 1 through size minus 1, matching the
     // slaveNum lookups in paint. For index 2, the names are built as "slave_neg_oligo_tick2" and
     // so on.
     if (ComparisonMenuManager.isComparison && comparisonPool.getPoolSize() > 1)
     {
       for (int i = 1; i < (comparisonPool.getPoolSize());i++)
       {
         laneNames = new String[] {"slave_neg_oligo_label"+Integer.toString(i),
                                           "slave_pos_oligo_label"+Integer.toString(i),
                                           "slave_neg_oligo_tick"+Integer.toString(i),
                                           "slave_pos_oligo_tick"+Integer.toString(i)};
         requestLanes(laneMgr, this, lod, laneNames);
       }
     }

   }
   // This is reset at every level of detail, so the next paint pass draws the master lane line
   // again.
   laneDrawn=false;

   ComparisonPool comparisonPool = g.getVisibilityManager().getDList().getComparisonPool();
   if (ComparisonMenuManager.isComparison)
   {
     // The per-genome flags are cleared only in comparison mode, for the same indices whose lanes
     // were requested above.
     if (comparisonPool.getPoolSize() > 1)
     {
       for (int i = 1; i < (comparisonPool.getPoolSize());i++)
       {
         Genome comparisonGenome = (Genome)comparisonPool.getSeqsFromPool().elementAt(i);
         comparisonGenome.setOligoLaneDrawn(false);
       }
     }
   }

 } // end updateLegendItem()


  /**
   * Returns the same fixed text for any element.
   */
  public String getLegendLabel(DTDElementInstance el) {
    return "Oligonucleotide probe";
  }
}
