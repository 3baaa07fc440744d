/*
 * Unit tests for AsmLine, which parses one assembly source line given together with a line number.
 * Each test builds single lines and checks either the parsed fields (label, mnemonic, register,
 * immediate, destination label) or the exact list of error messages the parser reports. Because
 * the helper compares the whole message list, a line that yields an extra message fails the test
 * just as a missing one does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class AsmLineTest
{
	//the line gives this one error message and no other
	private void assertError(String message, String line)
	{
		// Arrays.asList builds a one-element list, so the equality fails when the parser reports
		// no message, more than one message, or different wording.
		assertEquals(Arrays.asList(message), new AsmLine(line, 1).getErrorMsgs());
	}
	
	@Test
	public void immediates()
	{
		// Immediates come back as two lowercase hex digits: 0x5 is padded to 05, and decimal -1
		// becomes ff, its low byte in two's complement.
		assertEquals("05", new AsmLine("addi $r1, $r0, 0x5", 1).getImm());
		assertEquals("ff", new AsmLine("addi $r1, $r0, -1", 1).getImm());
		// 128 is rejected as too large, while -1 above is accepted.
		assertError("The decimal number is too large.", "addi $r1, $r0, 128");
		// 0x123 has three hex digits, more than the two that the immediate above comes back as.
		assertError("Hexadecimal immediate number contains too many or not enought digits.", "addi $r1, $r0, 0x123");
		assertError("Invalid hexadecimal number.", "addi $r1, $r0, 0xg1");
		assertError("Does not support hexadecimal number with minus sign.", "addi $r1, $r0, -0x1");
		assertError("Invalid decimal number.", "addi $r1, $r0, -");
	}
	
	@Test
	public void operands()
	{
		assertError("Unrecognize register name.", "add $r1, $r4, $r2");
		assertError("Too many or not enough comma (',') for this instruction.", "add $r1, $r2");
		assertError("Comma(s) (',') may be at wrong position(s).", "add ,$r1, $r2");
		assertError("Too many or not enough open and close parentheses.", "sb $r1, 4$r2)");
		assertError("Open parenthesis is in the wrong position.", "lb $r1, ($r2)");
		assertError("Close parenthesis is in the wrong position.", "sb $r1, 4($r2)x");
	}
	
	@Test
	public void lineShapes()
	{
		assertError("A line cannot start with a colon (':').", ":add $r1, $r2, $r3");
		assertError("There are more than one colon (':') in this line.", "a: b: halt");
		assertError("A label cannot contain a whitespace.", "my loop: halt");
		assertError("This instruction contains invalid symbol(s).", "add $r1, $r2, $r3;");
		
		// Upper-case input is accepted: the mnemonic and register are reported in lower case,
		// while the label keeps its case.
		AsmLine upper = new AsmLine("LOOP: ADD $R1, $R2, $R3", 1);
		assertFalse(upper.isError());
		assertEquals("LOOP", upper.getLabel());
		assertEquals("add", upper.getMnemonic());
		assertEquals("r1", upper.getRd());
		
		// A line holding only a label and a trailing # comment counts as a label and not as an
		// instruction.
		AsmLine labelWithComment = new AsmLine("loop:   # top of the loop", 1);
		assertFalse(labelWithComment.isError());
		assertTrue(labelWithComment.isLabel());
		assertFalse(labelWithComment.isInstruction());
	}
	
	@Test
	public void destinationLabels()
	{
		// A tab may separate the mnemonic from its operand, and the destination label keeps its
		// mixed case.
		AsmLine jump = new AsmLine("j\tJumpEnd", 1);
		assertFalse(jump.isError());
		assertEquals("JumpEnd", jump.getDestLabel());
		assertFalse(new AsmLine("beq $r1, $r2, beqend", 1).isError());
		// A second j in the operand position is reported as another instruction rather than being
		// taken as a label name.
		assertError("Found more than one instruction in this line.", "j j");
	}
}
