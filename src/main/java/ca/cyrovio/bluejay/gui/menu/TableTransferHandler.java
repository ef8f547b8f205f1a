package ca.cyrovio.bluejay.gui.menu;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Rows travel as comma-separated cells, one line per row, so cell text containing commas or
 * newlines splits into extra cells or rows on import.
 */
public class TableTransferHandler extends StringTransferHandler {
  /**
   * Selected rows are kept from export until cleanup; non-null means a drag from this table is in
   * progress.
   */
  private int[] rows = null;
  private int addIndex = -1; //Location where items were added
  private int addCount = 0;  //Number of items added.
  
  @Override
protected String exportString(JComponent c) {
    JTable table = (JTable)c;
    rows = table.getSelectedRows();
    int colCount = table.getColumnCount();

    StringBuffer buff = new StringBuffer();

    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < colCount; j++) {
      	Object val = table.getValueAt(rows[i], j);
      	// Null cells export as empty text.
      	buff.append(val == null ? "" : val.toString());
      	if (j != colCount - 1) {
      		buff.append(",");
      	}
      }
      if (i != rows.length - 1) {
      	buff.append("\n");
      }
    }

    return buff.toString();
  }
  
  @Override
  protected void importString(JComponent c, String str) {
      JTable target = (JTable)c;
      DefaultTableModel model = (DefaultTableModel)target.getModel();
      int index = target.getSelectedRow();
      
      //Prevent the user from dropping data back on itself.
      //For example, if the user is moving rows #4,#5,#6 and #7 and
      //attempts to insert the rows after row #5, this would
      //be problematic when removing the orignal rows.
      //So this is not allowed.
      if( rows != null && index >= rows[0] - 1 &&
          index <= rows[rows.length - 1]) {
    	// Clearing rows makes the following cleanup remove nothing, so a refused drop leaves the
    	// table unchanged.
    	rows = null;
        return;
      }

      int max = model.getRowCount();
      // No selection appends at the end; otherwise insert below the selected row, capped at the
      // row count. With 10 rows and row 9 selected, index becomes 10.
      if (index < 0) {
         index = max;
      } else {
         index++;
         if (index > max) {
            index = max;
         }
      }
      addIndex = index;
      String[] values = str.split("\n");
      addCount = values.length;
      //insert every row that was transferred
      for(int i = 0; i < values.length; i++) {
    	// String.split drops trailing empty cells; DefaultTableModel pads a short row to the
    	// column count with nulls.
    	String[] vals = values[i].split(",");
        model.insertRow(index++,vals);
      }
  }
  
  @Override
protected void cleanup(JComponent c, boolean remove) {
    JTable source = (JTable)c;
    if (remove && rows != null) {
      DefaultTableModel model = (DefaultTableModel)source.getModel();

      //If we are moving items around in the same table, we
      //need to adjust the rows accordingly to accommodate
      //the previous insertion.
      if(addCount > 0) {
	for(int i = 0; i < rows.length; i++) {
	  // Originals below the insertion point moved down. Rows {5,6} with 2 rows added at index 2
	  // are now at 7 and 8.
	  if(rows[i] > addIndex) {
	    rows[i] += addCount;
	  }
	}
      }
      // Removing from the highest index down keeps the remaining indices valid.
      for (int i = rows.length - 1; i >= 0; i--) {
      	  model.removeRow(rows[i]);
      }
    }
    // Reset after every drag, copy or move, so the next drag starts clean.
    rows = null;
    addCount = 0;
    addIndex = -1;
  }
}
