/*
 * End-to-end tests for the Asmmm assembler. Before each test System.out is redirected into a
 * buffer, and it is restored afterwards. Each test writes source text to a temporary file, calls
 * Asmmm.main with source and destination paths, and compares the printed text and the written
 * image file. A successful run prints nothing and writes a Logisim raw image; syntax errors list
 * each bad line, and label errors print one message, with no destination written in either case.
 * The last two tests call the static helpers directly on a hand-built list of AsmAddress entries.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsmmmTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private File dest;
	/**
	 * Captured when the test object is constructed, before catchOutput swaps in the buffer, so
	 * restoreOutput can put the real stream back.
	 */
	private PrintStream oldOut = System.out;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	@Before
	public void catchOutput()
	{
		// Autoflush is on so that printed lines reach the buffer before run reads it.
		System.setOut(new PrintStream(out, true));
	}
	
	@After
	public void restoreOutput()
	{
		System.setOut(oldOut);
	}
	
	//runs main as a user does and returns what it printed
	private String run(String... args) throws IOException
	{
		// Cleared on each call so that a test running main several times compares only the latest
		// run's output.
		out.reset();
		Asmmm.main(args);
		return out.toString();
	}
	
	private String assemble(String program) throws IOException
	{
		File source = folder.newFile();
		// The destination sits at a fixed path under the temporary root and is only created by a
		// run that writes an image, so dest.exists() shows whether a failed run wrote anything.
		dest = new File(folder.getRoot(), "out.img");
		Files.writeString(source.toPath(), program);
		return run(source.getPath(), dest.getPath());
	}
	
	@Test
	public void assembleWritesImage() throws IOException
	{
		String output = assemble("# sums and stores\n"
			+ "start:\taddi $r1, $r0, 0x5\n"
			+ "\taddi $r2, $r0, -1\n"
			+ "\taddi $r3, $r0, 10\n"
			+ "loop:\n"
			+ "\tadd $r1, $r1, $r2\n"
			+ "\tsub $r2, $r3, $r1\n"
			+ "\tslt $r3, $r1, $r2\n"
			+ "\tnor $r0, $r1, $r3\n"
			+ "\tbeq $r1, $r2, done\n"
			+ "\tbne $r1, $r0, loop\n"
			+ "\tsb $r1, 4($r2)\n"
			+ "\tlb $r2, 0x1f($r3)\n"
			+ "\tcdisp\n"
			+ "\tmdisp\n"
			+ "\tj start\n"
			+ "done:\thalt\n");
		assertEquals("", output);
		// The image starts with the v2.0 raw header and holds one four-digit hex word per
		// instruction, eight to a line, with a space after each word except the last on a full
		// line. Comment lines and label-only lines add no words: 15 instructions give 8 words and
		// then 7.
		assertEquals("v2.0 raw\n"
			+ "4105 42ff 430a 0640 1d80 26c0 6700 5606\n"
			+ "34fa 8904 ce1f 9000 a000 b000 f000 ", Files.readString(dest.toPath()));
	}
	
	@Test
	public void syntaxErrorsListBadLinesOnly() throws IOException
	{
		String output = assemble("addi $r1, $r0, 1\nadd $r1, $r4, $r2\n\nfoo $r1\n");
		assertEquals("Line Number  : 2\n"
			+ "Content      : add $r1, $r4, $r2\n"
			+ "Error Message:\n"
			+ "  1. Unrecognize register name.\n"
			+ "Line Number  : 4\n"
			+ "Content      : foo $r1\n"
			+ "Error Message:\n"
			+ "  1. Unrecognize instruction.\n", output);
		assertFalse(dest.exists());
	}
	
	@Test
	public void labelErrorsWriteNothing() throws IOException
	{
		assertEquals("Label \"a\" already exists.\n", assemble("a: halt\na:\ncdisp\n"));
		assertFalse(dest.exists());
		assertEquals("Label \"nowhere\" could not be found.\n", assemble("a: halt\nbeq $r1, $r2, nowhere\n"));
		assertFalse(dest.exists());
		assertEquals("Label \"end\" has no instruction after it.\n", assemble("a: halt\nend:\n"));
		assertFalse(dest.exists());
		// A label followed directly by another label line counts as having no instruction, even
		// though an instruction follows b.
		assertEquals("Label \"a\" has no instruction after it.\n", assemble("a:\nb: halt\ncdisp\n"));
		assertFalse(dest.exists());
	}
	
	@Test
	public void argumentsAreChecked() throws IOException
	{
		assertEquals("Usage: java -jar mmasm source destination\n"
			+ "  source: assembly source code for mini MIPS (project 3)\n"
			+ "  destination: machine code for Logisim\n", run());
		File source = folder.newFile();
		Files.writeString(source.toPath(), "halt\n");
		assertEquals("Missing the destination. Please try again.\n", run(source.getPath()));
		// Passing the same path twice is refused: the source keeps its text and the folder still
		// holds only that one file.
		assertEquals("Error: The source file is the same as the destination file.\nPlease try again.\n", run(source.getPath(), source.getPath()));
		assertEquals("halt\n", Files.readString(source.toPath()));
		assertEquals(1, folder.getRoot().list().length);
	}
	
	@Test
	public void publicCallsOnCallersList()
	{
		ArrayList<AsmAddress> list = new ArrayList<AsmAddress>();
		// The two-argument constructor attaches a label. The one-argument form leaves it null,
		// which showProgram prints as null.
		list.add(new AsmAddress("top", new AsmLine("add $r3, $r1, $r2", 1)));
		list.add(new AsmAddress(new AsmLine("halt", 2)));
		// getMachineCode fills each entry's instruction word in place and returns true on success.
		// showProgram then prints label and mnemonic per entry, and showMachineCode prints the
		// words without the image header.
		assertTrue(Asmmm.getMachineCode(list));
		Asmmm.showProgram(list);
		Asmmm.showMachineCode(list);
		assertEquals("top: add\nnull: halt\n06c0 f000 ", out.toString());
	}
	
	@Test
	public void branchOffsetsAndJumpSlot()
	{
		// beq back and bne forward, the cases the image test leaves; j to a slot that is not 0
		ArrayList<AsmAddress> list = new ArrayList<AsmAddress>();
		list.add(new AsmAddress(new AsmLine("halt", 1)));
		list.add(new AsmAddress("back", new AsmLine("halt", 2)));
		list.add(new AsmAddress(new AsmLine("beq $r2, $r1, back", 3)));
		list.add(new AsmAddress(new AsmLine("bne $r3, $r0, ahead", 4)));
		list.add(new AsmAddress(new AsmLine("j back", 5)));
		list.add(new AsmAddress("ahead", new AsmLine("halt", 6)));
		assertTrue(Asmmm.getMachineCode(list));
		// Branch and jump words depend on the positions of the entries in the list, so the order
		// of the adds above determines these expected values.
		assertEquals("59fe", list.get(2).getInstruction());
		assertEquals("3c01", list.get(3).getInstruction());
		assertEquals("b001", list.get(4).getInstruction());
	}
}
