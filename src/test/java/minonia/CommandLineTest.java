/*
 * Runs two command-line programs and checks what they print by capturing standard output around
 * each main. MinoniaProperties.main reads a small properties file. sendRequest.main runs twice:
 * once without arguments on a FASTA file in the start folder, and once with a tool, that file and
 * a settings file whose data folder already holds the expected answer.
 */
package minonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import minonia.demos.sendRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The programs started from the command line that print their results. */
public class CommandLineTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Swaps System.out for an autoflushing stream over a buffer and restores it in finally, so a
	 * main that throws can't leave later output going into the buffer.
	 */
	static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void minoniaPropertiesPrintsTheTestKeysOfAFile() throws Exception {
		File file = temp.newFile("test.prop");
		Files.write(file.toPath(), "TEST1=one\ntest2=two\nTEST3=a, b\nTEST5=five\n".getBytes());
		// Splitting on \R accepts any line ending. The expected lines show the lower-case key
		// test2 still printed as 2, and the list value "a, b" printed one line per item.
		String[] lines = printed(() -> MinoniaProperties.main(new String[] {file.getPath()})).split("\\R");
		assertEquals("1: one", lines[0]);
		assertEquals("2: two", lines[1]);
		assertEquals("3: a", lines[2]);
		assertEquals("3: b", lines[3]);
		assertEquals("5: five", lines[4]);
		assertEquals("DONE", lines[lines.length - 1]);
	}

	@Test
	public void sendRequestAsksTheGivenToolForTheFastaFileAndPrintsTheAnswer() throws Exception {
		File fasta = new File("P53.txt"); // the file its main asks for without arguments, in the start folder
		Files.write(fasta.toPath(), ">sp|P04637|P53_HUMAN Cellular tumor antigen p53\nMEEPQSDPSVEPPLSQETFSDLWKLL\n".getBytes());
		// The FASTA file lives in the start folder, not the temporary folder, so the finally below
		// has to delete it.
		try {
			String answer = printed(() -> sendRequest.main(new String[0]));
			assertTrue(answer, answer.contains("Response expected at "));

			// the tool, object and settings given as arguments: PSIPRED's output is in another data folder
			File data = temp.newFolder("data");
			Files.copy(new File("src/test/resources/adapters/psipred.horiz").toPath(), data.toPath().resolve("p53.horiz"));
			File settings = temp.newFile("test.prop");
			// The shipped settings with DATA-DIRECTORY appended, ending in '/' because the
			// expected answer path is built by plain concatenation.
			Files.write(settings.toPath(), (new String(Files.readAllBytes(new File("minonia.prop").toPath()))
				+ "\nDATA-DIRECTORY=" + data.getPath() + "/\n").getBytes());
			answer = printed(() -> sendRequest.main(new String[] {"PSIPRED", "P53.txt", settings.getPath()}));
			assertTrue(answer, answer.contains("answer returned in file " + data.getPath() + "/p53.horiz"));
		} finally {
			fasta.delete();
		}
	}
}
