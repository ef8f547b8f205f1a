package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

public class LinePlotPainter extends BasicPainter{
  public static final int DEFAULT_MAXIMUM_FRACTION_DIGITS = 1;
  public static final Color DEFAULT_COLOR = Color.black;
  public static final Color DEFAULT_OUTSIDE_RANGE_COLOR = Color.red;
  public static final Color DEFAULT_RANGELINES_COLOR = Color.gray;
  public static final double DOUBLE_NOT_DEFINED = Double.MAX_VALUE;
  public static final int INT_NOT_DEFINED = Integer.MAX_VALUE;

  public static final int LOD_EXTREME_VALUE = -3;
  public static final int LOD_AVERAGE_VALUE = LOD_EXTREME_VALUE;
  public static final int LOD_HIGH_LOW_VALUES = LOD_EXTREME_VALUE;

  //Data set, accepted in int or double format
  private int[] int_data;
  private double[] double_data;

  private int interval_start;
  private int interval_end;
  private int sample_interval;

  //Range defined for the data set
  private double range_min;
  private double range_max;

  //If defined by the painter owner for the data set (optional)
  private double baseline_value;

  //Cached value (only calculated when the average line is enabled)
  private double avg;

  private NumberFormat nf;

  //Actual lane location defined on screen for the data set
  private double y_min;
  private double y_max;

  private int lod_mode;

  //Display options
  private boolean draw_avg;
  private boolean draw_baseline;
  private boolean fill_graph;
  private boolean draw_range_labels;
  private boolean draw_range_lines;
  private boolean draw_avg_label;
  private boolean draw_baseline_label;

  private Color avg_line_color;
  private Color graph_line_color;
  private Color fill_graph_color;
  private Color base_line_color;
  private Color outside_range_color;
  private Color range_lines_color;

  private LaneManager laneMgr;

  private static Logger logger = Logger.getLogger(LinePlotPainter.class);

  public LinePlotPainter(LaneManager laneMgr) {
    this.laneMgr = laneMgr;
    int_data = null;
    double_data = null;
    sample_interval = INT_NOT_DEFINED;
    interval_start = INT_NOT_DEFINED;
    interval_end = INT_NOT_DEFINED;
    y_max = DOUBLE_NOT_DEFINED;
    y_min = DOUBLE_NOT_DEFINED;
    range_max = DOUBLE_NOT_DEFINED;
    range_min = DOUBLE_NOT_DEFINED;
    avg = DOUBLE_NOT_DEFINED;
    baseline_value = DOUBLE_NOT_DEFINED;
    nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(DEFAULT_MAXIMUM_FRACTION_DIGITS);
    draw_avg = false;
    draw_baseline = false;
    draw_avg_label = false;
    draw_baseline_label = false;
    draw_range_labels = true;
    draw_range_lines = true;
    graph_line_color = DEFAULT_COLOR;
    outside_range_color = DEFAULT_OUTSIDE_RANGE_COLOR;
    range_lines_color = DEFAULT_RANGELINES_COLOR;
    avg_line_color = null;
    fill_graph_color = null;
    base_line_color = null;
  }

  /**
   * Set data samples for from an integer array, with supplied sampling
   * parameters
   * @param int_data Integer array providing the data samples
   * @param sample_interval Frequency of each sample (1 sample = 1 interval)
   * @param interval_start Index in the interval data samples which
   * is the reference point or starting point for data sample numbering
   * space (e.g. if interval_start = 1235, and sample_interval = 10,
   * the first data sample will have refer to base pair 1235, the
   * next data sample in the data set will have an index of
   * 1245, etc.)
   * @param range_min Minimum scale value expected for the samples (used
   * for calibrating lane value or LOD grapher
   * @param range_max Maximum scale value expected for the samples (used
   * for calibrating lane value or LOD grapher
   */
  public void setData(int[] int_data, int sample_interval, int interval_start,
      double range_min, double range_max)
      throws IllegalArgumentException {
    setDataParameters(int_data.length, sample_interval, interval_start, range_min, range_max);
    this.int_data = int_data;
    double_data = null;
    if (draw_avg) {
      calculateAverage();
    }
  }

  /**
   * Set data samples for from an double array, with supplied sampling
   * parameters
   * @param double_data Double array providing the data samples
   * @param sample_interval Frequency of each sample (1 sample = 1 interval)
   * @param interval_start Index in the interval data samples which
   * is the reference point or starting point for data sample numbering
   * space (e.g. if interval_start = 1235, and sample_interval = 10,
   * the first data sample will have refer to base pair 1235, the
   * next data sample in the data set will have an index of
   * 1245, etc.)
   * @param range_min Minimum scale value expected for the samples (used
   * for calibrating lane value or LOD grapher
   * @param range_max Maximum scale value expected for the samples (used
   * for calibrating lane value or LOD grapher
   */
  public void setData(double[] double_data, int sample_interval, int interval_start,
      double range_min, double range_max)
      throws IllegalArgumentException {
    setDataParameters(double_data.length, sample_interval, interval_start, range_min, range_max);
    this.double_data = double_data;
    int_data = null;
    if (draw_avg) {
      calculateAverage();
    }
  }

  /**
   * Returns true if there is a dataset currently assigned to be graphed
   */
  public boolean isDataSet() {
    return double_data != null || int_data != null;
  }

  /**
   * Sets the LaneManager used by the painter
   */
  protected void setLaneManager(LaneManager laneMgr) {
    if (laneMgr == this.laneMgr) {
      return;
    }
    this.laneMgr = laneMgr;
  }

  protected LaneManager getLaneManager() {
    return laneMgr;
  }

  /**
   * Calculates the average of the current data set, if one is set
   */
  protected void calculateAverage() {
    double sum;
    sum = 0;
    if (int_data != null) {
      for (int index = 0; index < int_data.length; index++) {
        sum += (double)int_data[index];
      }
      avg = sum / int_data.length;
    }
    else if (double_data != null) {
      for (int index = 0; index < double_data.length; index++) {
        sum += double_data[index];
      }
      avg = sum / double_data.length;
    }
    else {
      logger.debug("Attempted to calculate average before any data was set, ignoring");
    }
  }

  /**
   * Called by the public setData methods to set the interval parameters and
   * adjust other controls if necessary
   * @param sample_interval Frequency of each sample (1 sample = 1 interval)
   * @param interval_start Index in the interval data samples which
   * is the reference point or starting point for data sample numbering
   * space (e.g. if interval_start = 1235, and sample_interval = 10,
   * the first data sample will have refer to base pair 1235, the
   * next data sample in the data set will have an index of
   * 1245, etc.)
   * @param range_min Minimum scale value expected for the samples (used
   * for calibrating lane value or LOD grapher
   * @param range_max Maximum scale value expected for the samples (used
   * for calibrating lane value or LOD grapher
   */
  protected void setDataParameters(int sample_count, int sample_interval, int interval_start,
      double range_min, double range_max) throws IllegalArgumentException {

    if (sample_interval < 1) {
      throw new IllegalArgumentException("While setting data samples, sample interval parameter was less than 1: " + sample_interval);
    }

    if (interval_start < 1) {
      throw new IllegalArgumentException("While setting data samples, data interval start parameter was less than 1: " + interval_start);
    }

    if (range_min >= range_max) {
      throw new IllegalArgumentException("While setting data samples, specified range minimum " + range_min + " was greater than or equal to specified range maximum " + range_max);
    }

    this.interval_start = interval_start;
    this.sample_interval = sample_interval;
    this.interval_end = this.interval_start + (this.sample_interval * sample_count);

    this.range_min = range_min;
    this.range_max = range_max;

    //Adjust number format for displaying range min/max
    double rangeSpecified = this.range_max - this.range_min;
    //First power-of-ten multiple of Double.MIN_VALUE that reaches the range
    double steps;
    for (steps = Double.MIN_VALUE; steps < rangeSpecified; steps *= 10) {
    }

    if (steps <= 100) {
      double base_step = steps / (double)1000;
      int maxFractionDigits = 1;
      for (double value = 0.1; value > base_step; value = value / 10) {
        maxFractionDigits++;
      }
      nf.setMaximumFractionDigits(maxFractionDigits);
    }
    else {
      nf.setMaximumFractionDigits(0);
    }
  }

  public int getSampleInterval() {
    return sample_interval;
  }

  public double getRangeMin() {
    return range_min;
  }

  public double getRangeMax() {
    return range_max;
  }

  /**
   * Enables or disables drawing of dotted lines at the minimum and maximum
   * range of the drawing lane. Does not affect labels.
   */
  public void setRangeLinesEnabled(boolean draw_range_lines)  {
    this.draw_range_lines = draw_range_lines;
  }

  public boolean getRangeLinesEnabled() {
    return draw_range_lines;
  }

  /**
   * Sets color of lines drawn at the minimum and maximum range of
   * the drawing lane. If a null value is passed the color
   * is reset to the default
   */
  public void setRangeLinesColor(Color range_lines_color) {
    if (range_lines_color == null) {
      this.range_lines_color = DEFAULT_RANGELINES_COLOR;
    }
    else {
      this.range_lines_color = range_lines_color;
    }
  }

  public Color getRangeLinesColor() {
    return range_lines_color;
  }

  /**
   * Enables or disables drawing of labels at the minimum and maximum
   * range of the drawing lane. Does not affect dotted lines
   */
  public void setRangeLabelsEnabled(boolean draw_range_labels)  {
    this.draw_range_labels = draw_range_labels;
  }

  public boolean getRangeLabelsEnabled() {
    return draw_range_labels;
  }

  /**
   * Enables or disables drawing of a label drawn at the average line
   */
  public void setAverageLabelEnabled(boolean draw_avg_label)  {
    this.draw_avg_label = draw_avg_label;
  }

  public boolean getAverageLabelEnabled() {
    return draw_avg_label;
  }


  /**
   * Enables or disables drawing of a label drawn at the base line
   */
  public void setBaseLineLabelEnabled(boolean draw_baseline_label)  {
    this.draw_baseline_label = draw_baseline_label;
  }

  public boolean getBaseLineLabelEnabled() {
    return draw_baseline_label;
  }

  /**
   * Enables drawing of a line at the average (will not take effect until
   * a dataset is set for the painter).
   */
  public void setAverageLineEnabled(boolean draw_avg)  {
    if (draw_avg && !this.draw_avg) {
      calculateAverage();
    }
    this.draw_avg = draw_avg;
  }

  public boolean getAverageLineEnabled() {
    return draw_avg;
  }

  public double getAverage() {
    return avg;
  }

  /**
   * Enables drawing fill when drawing lines, accomplished by drawing
   * a straight line at each data point from the base line to the
   * the data value.
   */
  public void setFillGraphEnabled(boolean fill_graph) {
    this.fill_graph = fill_graph;
  }

  public boolean getFillGraphEnabled() {
    return fill_graph;
  }

  /**
   * Sets the color used for filling the graph. If a null value is
   * provided, the base line color is used.
   */
  public void setFillGraphColor(Color fill_graph_color) {
    if (fill_graph_color == null) {
      this.fill_graph_color = getBaseLineColor();
    }
    else {
      this.fill_graph_color = fill_graph_color;
    }
  }

  public Color getFillGraphColor() {
    return fill_graph_color;
  }

  /**
   * Enables drawing of a line at some value
   */
  public void setBaseLineEnabled(boolean draw_baseline)  {
    this.draw_baseline = draw_baseline;
  }

  public boolean getBaseLineEnabled() {
    return draw_baseline;
  }

  /**
   * Set the value where the baseline will be drawn
   */
  public void setBaseLineValue(double baseline_value)  {
    this.baseline_value = baseline_value;
  }

  public double getBaseLineValue() {
    return baseline_value;
  }

  /**
   * Set the color used to draw the baseline. If a null value is
   * passed, the color will revert to the average line color.
   */
  public void setBaseLineColor(Color base_line_color)  {
    if (base_line_color == null) {
      this.base_line_color = getAverageLineColor();
    }
    else {
      this.base_line_color = base_line_color;
    }
  }

  public Color getBaseLineColor() {
    return base_line_color;
  }

  /**
   * Set the color used to draw the average line. If a null value is
   * passed, the color will revert to the graph line color
   */
  public void setAverageLineColor(Color avg_line_color)  {
    if (avg_line_color == null) {
      this.avg_line_color = getGraphLineColor();
    }
    else {
      this.avg_line_color = avg_line_color;
    }
  }

  public Color getAverageLineColor() {
    return avg_line_color;
  }

  /**
   * Set the color used to paint the actual graph of the data set.
   * If null is provided, the graph line color value is changed
   * back to the default.
   */
  public void setGraphLineColor(Color graph_line_color) {
    if (graph_line_color == null) {
      this.graph_line_color = DEFAULT_COLOR;
    }
    else {
      this.graph_line_color = graph_line_color;
    }
  }

  public Color getGraphLineColor() {
    return graph_line_color;
  }

  /**
   * Set the color used to paint portions of the actual graph of
   * the data set which fall outside the range indicated.
   * For instance, if zooming in such that the data graph is above
   * the range indicated, and the area above the specified range
   * is colored red, any lines drawn above the range maximum
   * will be drawn in red.
   */
  public void setOutsideRangeColor(Color outside_range_color) {
    if (outside_range_color == null) {
      this.outside_range_color = DEFAULT_OUTSIDE_RANGE_COLOR;
    }
    else {
      this.outside_range_color = outside_range_color;
    }
  }

  /**
   * Sets the graphing method to use once the Level of Detail
   * has reached a level at which individual analysis intervals
   * can be represented rather than drawn.
   */
  public void setLODGraphingMethod(int lod_mode) throws
      IllegalArgumentException {
    if (lod_mode != LOD_AVERAGE_VALUE &&
        lod_mode != LOD_EXTREME_VALUE &&
        lod_mode != LOD_HIGH_LOW_VALUES) {
      throw new IllegalArgumentException("setLODGraphingMethod received an illegal mode value (" + lod_mode + ")");
    }
    this.lod_mode = lod_mode;
  }

  public Color getOutsideRangeColor() {
    return outside_range_color;
  }

  public NumberFormat getNumberFormat() {
    return nf;
  }

  public void setNumberFormat(NumberFormat nf) {
    if (nf == null) {
      logger.debug("Scale.setNumberFormat was passed null, ignoring");
      return;
    }
    this.nf = nf;
  }

  /**
   * Sets the lane y location and height that can be used by the
   * graph painter for drawing
   */
  public void setLane(double y_min, double y_max) {
    this.y_min = y_min;
    this.y_max = y_max;
  }

  @Override
  public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance e) throws Exception {
    return;
  }

  public String getLegendLabel() {
    return null;
  }

  @Override
  public void paint(AbstractLinearGraphics alg, DTDElementInstance e) throws Exception {
System.err.println("ANGUO::: LinePlotPainter.paint() y_min=" + y_min + ", y_max=" + y_max);
    int lane_index;

    lane_index = e.getTarget();
    alg.getLOD();

    if (lane_index == -1) {
      System.err.println("Ooops. Parent of " + e.getLocalName() +
          " was not a target, cannot graph");
      return;
    }

    int pos;
    if (y_min == DOUBLE_NOT_DEFINED || y_max == DOUBLE_NOT_DEFINED) {
      logger.debug("The drawing lane for the dataset is not yet defined (by calling the setLane method), not painting line graph");
      return;
    }

    int draw_start = interval_start, draw_end = interval_end;

    if (draw_start < alg.getTarget(lane_index).getMinPosition()) {
      logger.debug("Truncated line graph plot start from specified " + draw_start + " to minimum target position " + alg.getTarget(lane_index).getMinPosition());
      draw_start = alg.getTarget(lane_index).getMinPosition();
    }
    if (draw_end > alg.getTarget(lane_index).getMaxPosition()) {
      logger.debug("Truncated line graph plot end from specified " + draw_end + " to maximum target position " + alg.getTarget(lane_index).getMaxPosition());
      draw_end = alg.getTarget(lane_index).getMaxPosition();
    }

    int sample;
    int graph_interval = 1;
    double value;
    double prev_y = DOUBLE_NOT_DEFINED, y;
    double height = y_max - y_min;
    double range = range_max - range_min;
    double base_y;

    //Determine if we can just draw based on frequency of this line graph, or
    //LOD intervals
    //Determine the current level of detail
    double scale = alg.getScale();
    //If the scale factor is > our sampling interval, we can just draw
    //samples
    if (scale > sample_interval) {
      graph_interval = 1;
    }
    else {
      logger.debug("LOD drawing is not yet implemented for graphs");
    }

    //Calculate Y location for base line
    double base_value = range_min;
    //Use average if enabled, or baseline value if defined and
    //indicated to be shown, or the range minimum
    if (draw_avg) {
      base_value = avg;
      logger.debug("<<<<<<<<<<<<<<Drawing relative to average value of " + avg +  " (unless baseline overrides)");
    }

    if (draw_baseline) {
      if (baseline_value != DOUBLE_NOT_DEFINED) {
        base_value = baseline_value;
        logger.debug("<<<<<<<<<<<<<<<Drawing relative to baseline value of " + baseline_value);
      }
      else {
        logger.debug("Attempted to draw baseline, but no baseline value was defined");
      }
    }

    double scaled_value = (base_value - range_min) / range;
    base_y = y_min + height * scaled_value;

    int end_sample = (draw_end - interval_start) / sample_interval;

    //Determine if data is in integer or double format
    if (double_data != null) {
      double scaled_location;
      System.out.println("<<<<<<<<<<<<<Printing data for " + this);
      if (fill_graph) {
        alg.setColor(fill_graph_color);
      }
      else {
        alg.setColor(graph_line_color);
      }
      boolean out_of_range;
      for (sample = (draw_start - interval_start) / sample_interval;
           sample <= end_sample && sample < double_data.length;
           sample++) {
        value = double_data[sample];
        out_of_range = false;
        //Value is off graph
        if (value > range_max) {
          value = range_max;
          out_of_range = true;
        }
        if (value < range_min) {
          value = range_min;
          out_of_range = true;
        }

        pos = interval_start + (sample * sample_interval);

        scaled_location = (value - range_min) / range;
        y = y_min + (height * scaled_location);
        if (fill_graph) {
          int end_pos = pos + sample_interval;
          if (end_pos  > draw_end) {
            end_pos = draw_end;
          }
          if (y < base_y) {
            alg.fillRect(lane_index, pos, end_pos, base_y, y);
          }
          else
          {
            alg.fillRect(lane_index, pos, end_pos, y, base_y);
          }

          if (out_of_range) {
            alg.setColor(outside_range_color);
            alg.drawLine(lane_index, pos, end_pos, y, y);
            alg.setColor(fill_graph_color);
          }
        }
        else {
          if (prev_y != DOUBLE_NOT_DEFINED) {
            int end_pos = pos + sample_interval / 2;
            if (end_pos  > draw_end) {
              end_pos = draw_end;
            }
            if (out_of_range) {
              alg.setColor(outside_range_color);
              alg.drawLine(lane_index, pos - sample_interval/2, end_pos, prev_y, y);
              alg.setColor(graph_line_color);
            }
            else {
              alg.drawLine(lane_index, pos - sample_interval/2, end_pos, prev_y, y);
            }
          }
          prev_y = y;
        }
      }
    }
    else if (int_data != null) {
      //TODO Integer data sets are not plotted yet
    }
    else {
      logger.debug("No dataset was available use in line graph");
      return;
    }

    if (draw_baseline) {
      if (baseline_value != DOUBLE_NOT_DEFINED) {
        double scaled_baseline = (baseline_value - range_min) / range;

        double baseline_y = y_min + height * scaled_baseline;

System.err.println("### LinePlotPainter.paint()  alg.drawLine(" + lane_index + ", " + draw_start + ", " + draw_end + ", " + baseline_y + ", " + baseline_y + ")" + ", baseline_value=" + baseline_value + ", base_line_color=" + base_line_color);
        alg.setColor(base_line_color);
        alg.drawLine(lane_index, draw_start, draw_end, baseline_y, baseline_y);
      }
    }

    if (draw_avg) {
      double scaled_avg = (avg - range_min) / range;
      double avg_line_y = y_min + height * scaled_avg;

System.err.println("### LinePlotPainter.paint()  alg.drawLine(" + lane_index + ", " + draw_start + ", " + draw_end + ", " + avg_line_y + ", " + avg_line_y + ")" + ", avg=" + avg + ", avg_line_color=" + avg_line_color);
      alg.setColor(avg_line_color);
      alg.drawLine(lane_index, draw_start, draw_end, avg_line_y, avg_line_y);
    }

    if (draw_avg_label) {
    }

    if (draw_range_labels) {
    }

    if (draw_range_lines) {
      alg.setColor(range_lines_color);
      alg.drawLine(lane_index, draw_start, draw_end, y_max, y_max);
      alg.drawLine(lane_index, draw_start, draw_end, y_min, y_min);
    }

    return;
  }
}
