/*
 * Connects a LocalRepository to the search sample repository, loads the network NET, and runs
 * single-attribute searches over it with Repository.findIDsInCollection. Computed attribute names
 * are COUNT. or PERCENTAGE. followed by an attribute, optionally with a value, and each is
 * evaluated for the named source.
 */
package minonia.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import minonia.MinoniaProperties;
import minonia.model.ModelItem;
import minonia.model.ModelItemCollection;

import org.junit.Before;
import org.junit.Test;

/** The searches of the Cytoscape viewer's "Select Nodes", with the computed attributes of the settings. */
public class SearchTest {
	LocalRepository repository;
	ModelItemCollection network;

	@Before
	public void connect() throws Exception {
		repository = new LocalRepository(new MinoniaProperties("minonia.prop"));
		repository.connect(new String[] {"src/test/resources/search/repository.xml"});
		network = (ModelItemCollection) repository.findByID("NET");
		((ModelItem) network).loadData(null);
	}

	String[] find(SearchAttribute attribute) throws Exception {
		return Repository.findIDsInCollection(network, new SearchAttribute[] {attribute});
	}

	@Test
	public void computedAttributesCountAndCompareOnlyProteinsThatHaveTheSource() throws Exception {
		ModelItem isis = repository.findByID("ISIS");
		isis.loadData(null);
		// 9 binding sites make 18 percent, so the ISIS protein has 50 residues.
		assertEquals(9.0, (Double) isis.getAttribute("COUNT.IS_BINDING_SITE", "ISIS"), 0);
		assertEquals(18.0, (Double) isis.getAttribute("PERCENTAGE.IS_BINDING_SITE", "ISIS"), 1e-9);
		// The count meets the threshold of 9, but the percentage does not reach 19.
		assertArrayEquals(new String[] {"ISIS"}, find(new SearchAttribute("COUNT.IS_BINDING_SITE", new Double(9), SearchAttribute.GREATER_THAN_EQUAL, "ISIS")));
		assertArrayEquals(new String[0], find(new SearchAttribute("PERCENTAGE.IS_BINDING_SITE", new Double(19), SearchAttribute.GREATER_THAN_EQUAL, "ISIS")));
		// no strands: only among the proteins with a PROF prediction
		assertArrayEquals(new String[] {"PROF"}, find(new SearchAttribute("COUNT.Secondary Structure State.S", new Double(0), SearchAttribute.LESS_THAN_EQUAL, "PROF")));
		// Only BETAP has no helix in PROF; proteins without a PROF source are left out rather than
		// counted as zero.
		assertArrayEquals(new String[] {"BETAP"}, find(new SearchAttribute("COUNT.Secondary Structure State.H", new Double(0), SearchAttribute.LESS_THAN_EQUAL, "PROF")));
		assertArrayEquals(new String[] {"PROF"}, find(new SearchAttribute("DATASOURCES", "FASTA", SearchAttribute.CONTAINS)));
		// Only PROF's FASTA source has a PROTEINDATABASE equal to 'swiss'.
		assertArrayEquals(new String[] {"PROF"}, find(new SearchAttribute("PROTEINDATABASE", "swiss", SearchAttribute.EQUALS, "FASTA")));
	}
}
