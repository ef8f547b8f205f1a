/*
 * Tests that a CheckNode's selection controls the visibility of the DTD element instances whose
 * DataObject it wraps, down through the node tree. It also tests that nested classification
 * instances label themselves with their nesting depth.
 */
package ca.cyrovio.bluejay.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.cyrovio.bluejay.client.impl.BluejayDTDElementInstance;
import ca.cyrovio.bluejay.client.impl.BluejayNestedContentsDTDElementInstance;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.junit.Test;

/**
 * Unticking a context tree node hides the elements of its
 * path and of the paths below it; nested classifications get one node per
 * level.
 */
public class ContextTreeTest {

    @Test
    public void untickingHidesThePathBelow() {
        CoreDocumentImpl doc = new CoreDocumentImpl();
        BluejayDTDElementInstance gene = new BluejayDTDElementInstance("", "gene", doc, null, true, 0, 1.0);
        BluejayDTDElementInstance exon = new BluejayDTDElementInstance("", "exon", doc, null, true, 0, 1.0);
        gene.appendChild(exon);
        DataObject geneObject = new DataObject(gene);
        DataObject exonObject = new DataObject(exon);
        // Each element is linked back to its DataObject. The visibility checks below read the
        // element, while the ticks are set on nodes built over the objects.
        gene.setModelObject(geneObject);
        exon.setModelObject(exonObject);
        CheckNode geneNode = new CheckNode(geneObject);
        CheckNode exonNode = new CheckNode(exonObject);
        geneNode.add(exonNode);
        geneNode.setSelected(true);
        assertTrue(exon.isModelVisible());
        // Unticking only the parent also clears the child node's tick and hides both elements.
        geneNode.setSelected(false);
        assertTrue(!gene.isModelVisible());
        assertTrue(!exon.isModelVisible());
        assertTrue(!exonNode.isSelected());
    }

    @Test
    public void nestedLevelsHaveTheirOwnLabels() {
        CoreDocumentImpl doc = new CoreDocumentImpl();
        BluejayNestedContentsDTDElementInstance outer = new BluejayNestedContentsDTDElementInstance("",
                "classification", "description", doc, null, false, 0, 1.0);
        BluejayDTDElementInstance description = new BluejayDTDElementInstance("", "description", doc, null, false,
                0, 1.0);
        // The outer instance creates the inner one. Once placed under description, the inner one
        // reports level 2, while description, a child of level 1, reports level 1.
        BluejayNestedContentsDTDElementInstance inner = (BluejayNestedContentsDTDElementInstance) outer
                .createDTDElementInstance(null, doc, 0, 1.0);
        outer.appendChild(description);
        description.appendChild(inner);
        assertEquals("classification (level 1)", outer.getLabelName());
        assertEquals("description (level 1)", description.getLabelName());
        assertEquals("classification (level 2)", inner.getLabelName());
    }
}
