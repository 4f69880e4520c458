/*
 * Sends tool requests the way the workspace does: a clone of the repository's tool template gets
 * its input and calls sendRequest, and the state it reaches shows whether output was found.
 * Settings point DATA-DIRECTORY at a temporary folder; copying a sample file there before sending
 * makes the request DONE and reads the output into the input object. One test starts the tool
 * server on a free port and points DAEMONADDRESS at it; the server is stopped after each test that
 * started it.
 */
package minonia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import minonia.MinoniaProperties;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.network.Network;
import minonia.model.protein.Protein;
import minonia.repository.LocalRepository;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import toolserver.ToolServer;

/** Tool requests as the workspace sends them: a copy of the repository's tool template. */
public class RequestToolTest {
	static final Path SAMPLES = Paths.get("src/test/resources/adapters");

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	MinoniaProperties props;
	File data;
	HttpServer server;

	@Before
	public void settings() throws Exception {
		props = new MinoniaProperties("minonia.prop");
		data = temp.newFolder("data");
		// Output files are looked for in this folder, for example ubiq_human.horiz for PSIPRED on
		// UBIQ_HUMAN.
		props.setProperty("DATA-DIRECTORY", data.getPath() + "/");
	}

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	Protein ubiquitin(LocalRepository repository) throws Exception {
		// With no object and no ID given, the repository reads the FASTA file and takes the ID
		// UBIQ_HUMAN from it.
		repository.addObject(null, null, SAMPLES.resolve("ubiq_human.f").toString(), "FASTA");
		return (Protein) repository.findByID("UBIQ_HUMAN");
	}

	RequestTool send(LocalRepository repository, String tool, Protein input) throws Exception {
		RequestTool template = repository.getTool(tool);
		// Each request works on a clone, so the template is left untouched; assertNotSame confirms
		// a new object came back.
		RequestTool request = (RequestTool) template.clone();
		assertNotSame(template, request);
		request.setParameters(input, null, null);
		request.sendRequest();
		return request;
	}

	@Test
	public void demotestWaitsForTheOutputFileThenReadsItIntoTheProtein() throws Exception {
		LocalRepository repository = new LocalRepository(props);
		Protein protein = ubiquitin(repository);

		RequestTool waiting = send(repository, "PSIPRED", protein);
		// With no output file, the request waits, names the time it expects a response, and adds
		// no PSIPRED source to the protein.
		assertEquals(RequestTool.WAITING, waiting.state());
		assertTrue(waiting.getMessage(), waiting.getMessage().startsWith("Response expected at "));
		assertTrue(!protein.haveSource("PSIPRED"));

		Files.copy(SAMPLES.resolve("psipred.horiz"), data.toPath().resolve("ubiq_human.horiz"));
		// Sending again with the file present finishes at once, with no message.
		RequestTool done = send(repository, "PSIPRED", protein);
		assertEquals(RequestTool.DONE, done.state());
		assertNull(done.getMessage());
		assertTrue(protein.haveSource("PSIPRED"));
		assertTrue(protein.loadData("PSIPRED"));
		// Index 22 is residue 23.
		assertEquals("H", protein.getSequenceItemAt(22).getSingleTextAttribute("Secondary Structure State", "PSIPRED"));
	}

	@Test
	public void aWaitingRequestOutsideAWorkspaceKeepsPolling() throws Exception {
		RequestTool request = (RequestTool) new LocalRepository(props).getTool("PSIPRED").clone();
		request.setParameters(ubiquitin(new LocalRepository(props)), null, null);
		// Sets the fields directly, as a restore would: waiting, and expected at the epoch.
		request.currentState = RequestTool.WAITING; // as restored from a workspace file, its time passed
		request.expected_response_time = new java.util.Date(0);
		request.start();
		while (request.expectedResponseTime().getTime() == 0) Thread.sleep(10);
		Thread.sleep(200);
		assertTrue("still waiting for the output", request.isAlive());
		request.interrupt();
	}

	@Test
	public void aToolIsRunningWhileItWorks() {
		int[] stateInWork = new int[1];
		AbstractTool tool = new AbstractTool() {
			public void setParametersInternal(MinoniaProperties p, String[][] params) {}
			// Records the state seen inside runInternal; run must set RUNNING before calling it.
			public void runInternal() { stateInWork[0] = currentState; setState(ToolStateEvent.DONE); }
		};
		tool.currentState = ToolStateEvent.INITIALIZED;
		tool.run();
		assertEquals(ToolStateEvent.RUNNING, stateInWork[0]);
		assertEquals(ToolStateEvent.DONE, tool.getCurrentState());
	}

	@Test
	public void aToolWithAnIdSuffixMakesANewObjectOfItsAdaptersClass() throws Exception {
		LocalRepository repository = new LocalRepository(props);
		Protein protein = ubiquitin(repository);
		// BLAST output becomes a new object named with the input ID plus '-BLAST', not a source of
		// the protein.
		Files.copy(SAMPLES.resolve("ubiq_human.blast"), data.toPath().resolve("ubiq_human.blast"));

		RequestTool done = send(repository, "BLAST", protein);
		assertEquals(RequestTool.DONE, done.state());
		PairwiseAlignmentSet hits = (PairwiseAlignmentSet) repository.findByID("UBIQ_HUMAN-BLAST");
		assertEquals(2, hits.size());
		assertTrue(!protein.haveSource("BLAST"));
	}

	@Test
	public void aNetworkToolReadsItsResultsIntoTheNetworksProteins() throws Exception {
		LocalRepository repository = new LocalRepository(props);
		repository.connect(new String[] {"src/test/resources/search/repository.xml"});
		Network network = (Network) repository.findByID("NET");
		network.loadData(null);
		Files.copy(Paths.get("src/test/resources/search/net.loctree"), data.toPath().resolve("net.loctree"));

		// LOCI on a network reads one results file and assigns a locus to each of the network's
		// proteins.
		RequestTool request = (RequestTool) repository.getTool("LOCI").clone();
		request.setParameters(network, null, null);
		request.sendRequest();
		assertEquals(RequestTool.DONE, request.state());
		assertTrue(network.loadData("LOCI"));
		assertEquals("Extra-cellular", repository.findByID("PROF").getSingleTextAttribute("LOCUS", "LOCI"));
		assertEquals("Nuclear non-DNA-binding", repository.findByID("ISIS").getSingleTextAttribute("LOCUS", "LOCI"));
	}

	@Test
	public void theToolServerAnswersWaitingThenDoneAndFailsWhatItCannotParse() throws Exception {
		File results = temp.newFolder("results");
		server = ToolServer.start(0, results);
		// Port 0 lets the system choose a free port; the address is then built from the port
		// actually bound.
		props.setProperty("DAEMONADDRESS", "http://localhost:" + server.getAddress().getPort() + "/tools?client=minonia");
		LocalRepository repository = new LocalRepository(props);
		Protein protein = ubiquitin(repository);

		RequestTool request = send(repository, "PSIPRED", protein);
		assertEquals(RequestTool.WAITING, request.state());
		// The server first answers with a time in the future.
		assertTrue(request.expectedResponseTime().getTime() > System.currentTimeMillis());

		new File(results, "PSIPRED").mkdir();
		// The server keeps results in a folder per tool and a file per lower-cased ID; once done,
		// the request copies the file into the data folder as ubiq_human.horiz.
		Files.copy(SAMPLES.resolve("psipred.horiz"), results.toPath().resolve("PSIPRED/ubiq_human"));
		request.sendRequest();
		assertEquals(RequestTool.DONE, request.state());
		assertTrue(new File(data, "ubiq_human.horiz").isFile());
		assertTrue(protein.loadData("PSIPRED"));
		assertEquals("S", protein.getSequenceItemAt(2).getSingleTextAttribute("Secondary Structure State", "PSIPRED"));

		Protein unknown = new Protein("P53/HUMAN");
		repository.addObject(unknown, "P53");
		// The server fails this request, and the message starts with its answer.
		RequestTool failed = send(repository, "LOCI", unknown);
		assertEquals(RequestTool.FAILED, failed.state());
		assertTrue(failed.getMessage(), failed.getMessage().startsWith("request not understood"));
	}
}
