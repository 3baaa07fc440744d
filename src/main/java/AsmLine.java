/*
 * Parses one line of mini MIPS assembly in the constructor. It strips a '#' comment, rejects
 * listed symbols, splits off an optional "label:" prefix, then matches the mnemonic and checks and
 * extracts the operands. Registers are stored as "r0" to "r3" and immediates as two lowercase hex
 * digits, ready for the encoder. A failed check sets the error flag and appends a message rather
 * than throwing, and parsing usually returns after the first failure. The getters expose the
 * results, and isLabel and isInstruction say which parts were found.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AsmLine
{
	/**
	 * The raw text as read, returned unchanged by getLine so error reports can show it.
	 */
	private String line;
	/**
	 * The line trimmed and cut at the first '#'. It keeps the source's case, so labels and
	 * destination labels taken from it are case-sensitive, while the mnemonic and operands are
	 * parsed from a lowercased copy.
	 */
	private String trimmedLine;
	private String label;
	private String mnemonic;
	/**
	 * Register fields hold "r0" to "r3" with the '$' dropped, or null when the instruction has no
	 * such operand or it failed to parse.
	 */
	private String rs;
	private String rt;
	private String rd;
	/**
	 * Two lowercase hex digits, the 8-bit form of addi's immediate or of sb/lb's offset.
	 */
	private String imm;
	private int lineNumber;
	/**
	 * Set by any failed check; the messages explaining it accumulate in errorMsg.
	 */
	private boolean error;
	/**
	 * Both flags stay false for a blank or comment-only line, and main then skips the line without
	 * giving it an address.
	 */
	private boolean isLabel;
	private boolean isInstruction;
	/**
	 * Label that bne, beq or j jumps to, taken from trimmedLine with its original case.
	 */
	private String destLabel;
	
	private ArrayList<String> errorMsg;

	public AsmLine(String line, int lineNumber)
	{
		this.line = line;
		this.lineNumber = lineNumber;
		label = null;
		mnemonic = null;
		rs = null;
		rt = null;
		rd = null;
		imm = null;
		destLabel = null;
		error = false;
		isLabel = false;
		isInstruction = false;
		errorMsg = new ArrayList<String>();
		

		trimmedLine = this.line.trim();
		
		//take out comment
		if(trimmedLine.indexOf("#") != -1) // if there is comment
		{
			trimmedLine = trimmedLine.substring(0, trimmedLine.indexOf("#")).trim();
		}
		
		//ignore the empty line
		if(trimmedLine.length() == 0)
		{
			// A comment-only or whitespace-only line ends here with no error and neither flag set.
			return;
		}
		// Checked before colon handling, so a bad symbol anywhere on the line fails it without
		// looking at the label or instruction.
		if(containSymbols(trimmedLine))
		{
			error = true;
			errorMsg.add("This instruction contains invalid symbol(s).");
			return;
		}
		
		int colonIndex = trimmedLine.indexOf(":");
		
		//if colon is at the beginning
		if(colonIndex == 0)
		{
			// With nothing before the colon there is no label; the flags stay false and only the
			// error is recorded.
			errorMsg.add("A line cannot start with a colon (':').");
			error = true;
		}
		else if(colonIndex == -1)
		{
			label = null;
			
			// No colon means the whole line must be an instruction.
			setInstruction(trimmedLine);
			
			if(error)
			{
				return;
			}
			else
			{
				isInstruction = true;
			}
		}
		//if colon is at the end
		else if(colonIndex == trimmedLine.length() - 1)
		{
			// A colon as the last character, as in "loop:", makes a label-only line, which main
			// attaches to the next instruction line.
			setLabel(trimmedLine.split(":")[0]);
			
			if(error)
			{
				return;
			}
			else
			{
				isLabel = true;
			}
		}
		else
		{
			// The -1 limit keeps empty pieces, so "a:b:" yields three pieces and is reported as
			// more than one colon instead of being cut to two.
			String[] strArrayColon = trimmedLine.split(":", -1);
			if(strArrayColon.length > 2 || strArrayColon.length == 0)
			{
				errorMsg.add("There are more than one colon (':') in this line.");
				error = true;
				return;
			}
			
			setLabel(strArrayColon[0]);
			
			if(error)
			{
				return;
			}
			
			setInstruction(strArrayColon[1]);
			
			if(error)
			{
				return;
			}
			
			//if there is a single label and instruction
			isLabel = true;
			isInstruction = true;
		}
	}
	
	/**
	 * Reads the mnemonic from the lowercased text, then checks operands by instruction shape: none
	 * for cdisp, mdisp and halt; one destination label for j; "rt, imm(rs)" for sb and lb; three
	 * comma-separated operands for the rest. Example: "addi $r1, $r2, -1" gives rt r1, rs r2 and
	 * imm "ff".
	 */
	private void setInstruction(String str)
	{
		String operands = getMnemonic(str.trim().toLowerCase());
		// getMnemonic returns null on failure, so operands is used only while error is still
		// false.
		if(!error)
		{
			if(mnemonic.equals("cdisp") || mnemonic.equals("mdisp") || mnemonic.equals("halt"))
			{
				if(operands.length() != 0)
				{
					error = true;
					errorMsg.add("Invalid number of operands.");
				}
				return;
			}
			
			if(mnemonic.equals("j"))
			{
				if(containWhiteSpace(operands))
				{
					error = true;
					errorMsg.add("Destination label cannot contain whitespace(s).");
				}
				else
				{
					// The label is read from trimmedLine, not from the lowercased operands, so "j
					// Loop" keeps "Loop" and can match a label written "Loop:".
					String[] strWordArray = trimmedLine.split("[ \t]");
					destLabel = strWordArray[strWordArray.length - 1].trim();
				}
				return;
			}
			
			if(mnemonic.equals("sb") || mnemonic.equals("lb"))
			{
				// Rejects a missing comma or one at either end, so both sides are nonempty before
				// splitting.
				int commaIndex = operands.indexOf(",");
				if(commaIndex == -1 || commaIndex == 0 || commaIndex == operands.length() - 1)
				{
					error = true;
					errorMsg.add("Comma(s) (',') may be at wrong position(s).");
					return;
				}
				
				if(numChars(operands, ',') != 1) //if there is not exactly one
				{
					error = true;
					errorMsg.add("Too many or not enough comma (',') for this instruction.");
					return;
				}
				
				String[] strArrayOpr = operands.split(",");
				
				//trim each part in array
				strArrayOpr[0] = strArrayOpr[0].trim();
				//get rt
				rt = getRegister(strArrayOpr[0]);
				
				// The second operand must have the form offset(register), for example "0x10($r2)".
				strArrayOpr[1] = strArrayOpr[1].trim();
				
				
				//error checking on offset
				//if there is one and only one pair of parentheses
				
				if(numChars(strArrayOpr[1], ')') != 1 || numChars(strArrayOpr[1], '(') != 1)
				{
					error = true;
					errorMsg.add("Too many or not enough open and close parentheses.");
					return;
				}
				// An open parenthesis at index 0 would leave no offset, and one at the end could
				// have no register after it.
				int leftIndex = strArrayOpr[1].indexOf("(");
				if(leftIndex == 0 || leftIndex == strArrayOpr[1].length() - 1)
				{
					error = true;
					errorMsg.add("Open parenthesis is in the wrong position.");
					return;
				}
				//close is at the end
				int rightIndex = strArrayOpr[1].indexOf(")");
				// The close parenthesis must be the last character, so nothing may follow "($rN)".
				if(rightIndex == 0 || rightIndex != strArrayOpr[1].length() - 1)
				{
					error = true;
					errorMsg.add("Close parenthesis is in the wrong position.");
					return;
				}
				
				
				//get rs
				rs = getRegister(strArrayOpr[1].substring(leftIndex + 1, rightIndex));
				//get imm
				setImmediate(strArrayOpr[1].substring(0,leftIndex));
				return;
			}
					
			//if one or more comma is located in the beginning or at the end of the source operand
			int commaIndex = operands.indexOf(",");
			// Same position check as for sb and lb, applied to the three-operand forms.
			if(commaIndex == -1 || commaIndex == 0 || commaIndex == operands.length() - 1)
			{
				error = true;
				errorMsg.add("Comma(s) (',') may be at wrong position(s).");
				return;
			}
			
			if(numChars(operands, ',') != 2) //if there are not exactly two
			{
				error = true;
				errorMsg.add("Too many or not enough comma (',') for this instruction.");
				return;
			}
			
			// With exactly two commas and neither at an end, the split gives three pieces, though
			// a middle piece may be empty, as in "a,,b", and then fails in getRegister.
			String[] strArrayOpr = operands.split(","); //split on commas
			
			//bne and beq
			if(mnemonic.equals("bne") || mnemonic.equals("beq"))
			{
				// Branches compare rs and rt, written first and second, and take a label third.
				rs = getRegister(strArrayOpr[0]);
				rt = getRegister(strArrayOpr[1]);
				
				strArrayOpr[2] = strArrayOpr[2].trim();
				
				if(containWhiteSpace(strArrayOpr[2]))
				{
					error = true;
					errorMsg.add("Invalid destination label.");
				}
				else
				{
					// The label is taken from trimmedLine, keeping its case, as the last
					// comma-separated piece.
					String[] strCommaArray = trimmedLine.split(",");
					destLabel = strCommaArray[strCommaArray.length - 1].trim();
				}
			}
			else if(mnemonic.equals("addi"))
			{
				// addi writes its first operand, so that operand is rt and the second is rs, which
				// matches the order the encoder packs them in.
				rs = getRegister(strArrayOpr[1]);
				rt = getRegister(strArrayOpr[0]);
				
				strArrayOpr[2] = strArrayOpr[2].trim();
				
				if(containWhiteSpace(strArrayOpr[2])) //check immediate value
				{
					error = true;
					errorMsg.add("Invalid immediate value.");
				}
				else
				{
					setImmediate(strArrayOpr[2]);
				}
			}
			else //other four instructions, add, sub, slt, nor
			{
				// Register forms are written destination first: "add $r3, $r1, $r2" gives rd r3,
				// rs r1 and rt r2.
				rs = getRegister(strArrayOpr[1]);
				rt = getRegister(strArrayOpr[2]);
				rd = getRegister(strArrayOpr[0]);
			}
		}
	}
	
	//rightmost 8 bits
	private void setImmediate(String str)
	{
		//trim
		str = str.trim();
		// Produces two lowercase hex digits of the 8-bit value. Decimals are accepted from -128 to
		// 127. Hex must be written with 0x and one or two digits and is taken as is, so 0xff is
		// allowed.
		if(containWhiteSpace(str))
		{
			error = true;
			errorMsg.add("Immediate value contains whitespace(s).");
		}
		else if(str.indexOf("-0x") == 0)
		{
			errorMsg.add("Does not support hexadecimal number with minus sign.");
			error = true;
		}
		else if(str.charAt(0) == '-') //decimal number with negative sign
		{
			// Drops the minus so isDecimal sees digits only; the sign is put back for parsing.
			str = str.substring(1, str.length());
			if(isDecimal(str))
			{
				int decNum = Integer.parseInt("-" + str);
				// Negative decimals stop at -128, the lowest 8-bit value.
				if(decNum < -128)
				{
					errorMsg.add("The decimal number is too small.");
					error = true;
					return;
				}
				// Two's complement in 8 bits: -1 gives 255, written "ff"; -128 gives 128, "80"; -0 gives 0.
				decNum = (256 + decNum) % 256;
				imm = decToHexString(decNum);
			}
			else
			{
				errorMsg.add("Invalid decimal number.");
				error = true;
			}
		}
		else if(str.indexOf("0x") == 0) //hexadecimal number
		{
			// The text was lowercased in setInstruction, so isHex only needs a to f; a single
			// digit is padded, so "0x7" becomes "07".
			str = str.substring(2, str.length());
			if(str.length() == 2)
			{
				if(isHex(str))
				{
					imm = str;
				}
				else
				{
					errorMsg.add("Invalid hexadecimal number.");
					error = true;
				}
			}
			else if(str.length() == 1)
			{
				if(isHex(str))
				{
					imm = "0" + str;
				}
				else
				{
					errorMsg.add("Invalid hexadecimal number.");
					error = true;
				}
			}
			else
			{
				errorMsg.add("Hexadecimal immediate number contains too many or not enought digits.");
				error = true;
				return;
			}
			
		}
		else if(isDecimal(str)) //decimal
		{
			// The upper bound of 127 keeps positive decimals in signed 8-bit range; 100 gives 6
			// and 4, so "64".
			int decNum = Integer.parseInt(str);
			if(decNum > 127)
			{
				errorMsg.add("The decimal number is too large.");
				error = true;
				return;
			}
			imm = decToHexString(decNum);
		}
		else
		{
			errorMsg.add("Invalid deciaml number.");
			error = true;
		}
	}
	
	/**
	 * Expects 0 to 255 and returns exactly two lowercase hex digits: 200 gives 200 / 16 = 12 and
	 * 200 % 16 = 8, so "c8".
	 */
	private String decToHexString(int decNum)
	{
		int rightChar = decNum % 16;
		int leftChar = decNum / 16;
		
		return "" + decToHexCharStr(leftChar) + decToHexCharStr(rightChar);
	}
	
	/**
	 * Maps 0 to 15 to one hex digit; 97 is 'a', so 10 gives 'a' and 15 gives 'f'.
	 */
	private String decToHexCharStr(int dec)
	{
		if(dec > 9) //needs to converted to a to f
		{
			return "" + ((char) (97 + (dec - 10)));
		}
		
		return "" + dec;
		
	}
	
	/**
	 * True only for a nonempty run of ASCII digits with no sign.
	 */
	private boolean isDecimal(String str)
	{
		boolean result = str.length() != 0; //a minus sign alone leaves no digits
		for(int i = 0; i < str.length(); i++)
		{
			char charDigit = str.charAt(i);
			if(charDigit != '0' && charDigit != '1'&& charDigit != '2'&& charDigit != '3'
			&& charDigit != '4'&& charDigit != '5'&& charDigit != '6'&& charDigit != '7'
			&& charDigit != '8'&& charDigit != '9')
			{
				return false;
			}
		}
		return result;
	}
	
	/**
	 * Accepts only 0-9 and lowercase a-f; callers check the length first, since an empty string
	 * would pass.
	 */
	private boolean isHex(String str)
	{
		for(int i = 0; i < str.length(); i++)
		{
			char charDigit = str.charAt(i);
			if(charDigit != '0' && charDigit != '1'&& charDigit != '2'&& charDigit != '3'
			&& charDigit != '4'&& charDigit != '5'&& charDigit != '6'&& charDigit != '7'
			&& charDigit != '8'&& charDigit != '9'&& charDigit != 'a'&& charDigit != 'b'
			&& charDigit != 'c'&& charDigit != 'd'&& charDigit != 'e'&& charDigit != 'f')
			{
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Trims, then requires exactly three characters beginning "$r0" to "$r3" and returns the name
	 * without the '$', so "$r2" gives "r2". On failure it records an error and returns null.
	 */
	private String getRegister(String str)
	{
		str = str.trim();
		if(containWhiteSpace(str) || str.length() != 3)
		{
			errorMsg.add("A register contains whitespace(s).");
			error = true;
			return null;
		}
		
		if(str.indexOf("$r0") == 0 || str.indexOf("$r1") == 0 || str.indexOf("$r2") == 0 || str.indexOf("$r3") == 0)
		{
			return str.substring(1, 3);
		}
		else
		{
			error = true;
			errorMsg.add("Unrecognize register name.");
			return null;
		}
	}
	
	/**
	 * Used to demand exact counts of commas and parentheses.
	 */
	private int numChars(String str, char target)
	{
		int count = 0;
		
		for(int i = 0; i < str.length(); i++)
		{
			if(str.charAt(i) == target)
			{
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Matches the start of the lowercased text against the table in order and returns the trimmed
	 * rest as the operand text. "addi" comes before "add", so "addi $r1, ..." is not read as add
	 * with operands beginning "i".
	 */
	private String getMnemonic(String str)
	{
		String[] strArray = new String[]{"addi", "add", "sub", "slt", "bne", "beq", "nor", "sb", "cdisp", "mdisp", "j", "lb", "halt"};
		for(int i = 0; i < strArray.length; i++)
		{
			if(str.indexOf(strArray[i]) == 0) //there is an instruction
			{
				String newStr = str.substring(strArray[i].length(), str.length());
				// Checks the rest for the same mnemonic again as a whole word, so a label such as
				// "jump" passes; once per table entry, not for any other mnemonic.
				List<String> words = Arrays.asList(newStr.trim().split("[ \t,()]+"));
				for(int k = 0; k < strArray.length; k++) //check if there is another instruction
				{
					if(words.contains(strArray[i]))
					{
						error = true;
						errorMsg.add("Found more than one instruction in this line.");
						return null;
					}
				}
				
				//there isnt more than one instruction
				mnemonic = strArray[i];
				return newStr.trim();
			}
		}
		
		//there is an invalid instruction
		error = true;
		errorMsg.add("Unrecognize instruction.");
		return null;
		
	}
	
	/**
	 * Labels keep their case; a space or tab inside one is an error and leaves label null.
	 */
	private void setLabel(String str)
	{
		str = str.trim();
		if(!containWhiteSpace(str))
		{
			label = str;
		}
		else
		{
			label = null;
			error = true;
			errorMsg.add("A label cannot contain a whitespace.");
		}
	}
	/**
	 * Only a space or a tab counts; other whitespace characters pass.
	 */
	private boolean containWhiteSpace(String str)
	{
		int i = str.indexOf(" ");
		if(i == -1)
		{
			i = str.indexOf("\t");
			if(i == -1)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True if the text holds any listed symbol; '$', ',', '(', ')', ':', '-', '_' and '"' are not
	 * listed.
	 */
	private boolean containSymbols(String str)
	{
		if(str.indexOf("~") == -1 && str.indexOf("`") == -1 && str.indexOf("!") == -1 && str.indexOf("@") == -1 && str.indexOf("%") == -1 
		&& str.indexOf("^") == -1 && str.indexOf("&") == -1 && str.indexOf("*") == -1 && str.indexOf("+") == -1 && str.indexOf("=") == -1 
		&& str.indexOf("{") == -1 && str.indexOf("}") == -1 && str.indexOf("[") == -1 && str.indexOf("]") == -1 && str.indexOf("|") == -1 
		&& str.indexOf("\\") == -1 && str.indexOf(";") == -1 && str.indexOf("'") == -1 && str.indexOf("<") == -1 && str.indexOf(">") == -1
		&& str.indexOf(".") == -1 && str.indexOf("?") == -1 && str.indexOf("/") == -1)
		{
			return false;
		}
		else
		{
			return true;
		}
		
	}

	public String getLine()
	{
		return line;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public String getMnemonic()
	{
		return mnemonic;
	}
	
	public String getRs()
	{
		return rs;
	}
	
	public String getRt()
	{
		return rt;
	}
	
	public String getRd()
	{
		return rd;
	}
	
	public String getImm()
	{
		return imm;
	}
	
	public int getLineNumber()
	{
		return lineNumber;
	}
	
	public String getDestLabel()
	{
		return destLabel;
	}
	
	public boolean isError()
	{
		return error;
	}
	
	public boolean isLabel()
	{
		return isLabel;
	}
	
	public boolean isInstruction()
	{
		return isInstruction;
	}
	
	/**
	 * Returns the list itself, not a copy, so messages added through it stay on this line.
	 */
	public ArrayList<String> getErrorMsgs()
	{
		return errorMsg;
	}
	

}
