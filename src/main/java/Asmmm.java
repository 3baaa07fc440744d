/*
 * Assembles a mini MIPS source file into a Logisim raw memory image. main parses each nonempty
 * line into an AsmLine and prints the errors of every failing line. Only when there are none does
 * it pack labels and instructions into a list of AsmAddress, where the list index is the word
 * address. getMachineCode then fills each entry's four-hex-digit word, resolving labels through
 * getLabelAddress, and writeMachineCode writes the file only if that succeeds.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Asmmm
{
	public static void main(String[] args) throws IOException
	{
		
		// Exactly two arguments are needed, source then destination; a single argument gets its
		// own message.
		if(args.length == 0 || args.length > 2)
		{
			System.out.println("Usage: java -jar mmasm source destination");
			System.out.println("  source: assembly source code for mini MIPS (project 3)");
			System.out.println("  destination: machine code for Logisim");
			return;
		}
		
		if(args.length == 1)
		{
			System.out.println("Missing the destination. Please try again.");
			return;
		}
		
		String srcFileName = args[0];
		String destFileName = args[1];
		
		// With the same name, the writer would open and truncate the source file.
		if(srcFileName.equals(destFileName))
		{
			System.out.println("Error: The source file is the same as the destination file.");
			System.out.println("Please try again.");
			return;
		}
		
		boolean isError = false;
		BufferedReader bufRdr  = new BufferedReader(new FileReader(srcFileName));
		ArrayList<AsmLine> list = new ArrayList<AsmLine>();
		
		String line = null;
		// Numbering starts at 1 and still advances on skipped empty lines, so reported line
		// numbers match the file.
		int lineNumber = 1;
		//read the assembly program from the source file
		while((line = bufRdr.readLine()) != null)
		{
			//if the line is empty
			if(line.equals(""))
			{
				lineNumber++;
				continue;
			}
			list.add(new AsmLine(line, lineNumber));
			
			lineNumber++;
		}
		
		bufRdr.close();
		

		//checking for error msg
		for(int i = 0; i < list.size(); i++)
		{
			if(list.get(i).isError())
			{
				isError = true;
				
				System.out.println("Line Number  : "  + (list.get(i).getLineNumber()));
				System.out.println("Content      : " + (list.get(i).getLine().trim()));
				System.out.println("Error Message:");
				ArrayList<String> errorTempList = list.get(i).getErrorMsgs();
				for(int k = 0; k < errorTempList.size(); k++)
				{
					System.out.println("  " + (k + 1) + ". " + errorTempList.get(k));
				}
			}
		}
		
		//no more error from parsing
		ArrayList<AsmAddress> finalArrayList = new ArrayList<AsmAddress>();
		if(!isError)
		{
			// True while the last entry is a label waiting for its instruction. For example,
			// "loop:" followed by "add $r1, $r2, $r3" becomes one entry labelled loop that holds
			// the add line.
			boolean containLabelOnly = false;
			for(int i = 0; i < list.size(); i++)
			{
				boolean isLabel = list.get(i).isLabel();
				boolean isInstruction = list.get(i).isInstruction();
				String label = list.get(i).getLabel();
				if(isLabel && isInstruction) //there is a label and it contains an instruction
				{
					//dont contain the label in the array yet
					if(getLabelAddress(finalArrayList, label) == -1)
					{
						finalArrayList.add(new AsmAddress(label, list.get(i)));
						containLabelOnly = false;
					}
					else //contains the label in the array --> already used
					{
						System.out.println("Label \"" + label + "\" already exists.");
						isError = true;
					}
				}
				else if(isLabel && !isInstruction) //contains a label, but no instruction
				{
					//dont contain the label in the array yet
					if(getLabelAddress(finalArrayList, label) == -1)
					{
						// This entry has a null line. If the next line is another label, it stays
						// empty and getMachineCode reports it.
						finalArrayList.add(new AsmAddress(label));
						containLabelOnly = true;
					}
					else //contains the label in the array --> already used
					{
						System.out.println("Label \"" + label + "\" already exists.");
						isError = true;
					}
				}
				else if(!isLabel && isInstruction) //contains an instruction, but no label
				{
					if(containLabelOnly) //if the previous line contains a label, but no instruction
					{
						finalArrayList.get(finalArrayList.size() - 1).setAsmLine(list.get(i));
						containLabelOnly = false;
					}
					else
					{
						finalArrayList.add(new AsmAddress(list.get(i)));
					}
					
				}
				
			}
			// A duplicate label also stops output, and nothing is written.
			if(!isError)
			{
				if(getMachineCode(finalArrayList))
				{
					writeMachineCode(destFileName, finalArrayList);
				}
				
			}
		}
		
	}
	
	/**
	 * Writes the "v2.0 raw" header, then each word followed by a space, except that every eighth
	 * word is followed by a newline instead. For example, ten words give a line of eight and a
	 * line of two.
	 */
	public static void writeMachineCode(String dest, ArrayList<AsmAddress> arrayList) throws IOException
	{
		BufferedWriter bufWtr  = new BufferedWriter(new FileWriter(dest));
		
		bufWtr.write("v2.0 raw\n");
		
		int k = 0;
		
		for(int i = 0; i < arrayList.size(); i++)
		{
			bufWtr.write(arrayList.get(i).getInstruction());
			k++;
			if(k == 8)
			{
				bufWtr.write("\n");
				k = 0;
			}
			else
			{
				bufWtr.write(" ");
			}
		}
		
		bufWtr.close();
	}
	
	public static void showMachineCode(ArrayList<AsmAddress> arrayList)
	{
		for(int i = 0; i < arrayList.size(); i++)
		{
			System.out.print(arrayList.get(i).getInstruction() + " ");
		}
		
	}
	
	/**
	 * Linear search for the first entry with this label, compared case-sensitively. It returns the
	 * word address, or -1 if the label is absent.
	 */
	public static int getLabelAddress(ArrayList<AsmAddress> arrayList, String label)
	{
		int index = -1;
		for(int i = 0; i < arrayList.size(); i++)
		{
			if(arrayList.get(i).getLabel() != null && arrayList.get(i).getLabel().equals(label))
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Prints each entry's label and mnemonic; unlabelled entries print "null" as the label.
	 */
	public static void showProgram(ArrayList<AsmAddress> arrayList)
	{
		for(int i = 0; i < arrayList.size(); i++)
		{
			String label = arrayList.get(i).getLabel();
			AsmLine line = arrayList.get(i).getAsmLine();
			System.out.println(label + ": " + line.getMnemonic());
		}
	}
	
	/**
	 * Same two-digit conversion as in AsmLine: 0 to 255 becomes two lowercase hex digits.
	 */
	public static String decToHexString(int decNum)
	{
		int rightChar = decNum % 16;
		int leftChar = decNum / 16;
		
		return "" + decToHexCharStr(leftChar) + decToHexCharStr(rightChar);
	}
	
	public static String decToHexCharStr(int dec)
	{
		if(dec > 9) //needs to converted to a to f
		{
			return "" + ((char) (97 + (dec - 10)));
		}
		
		return "" + dec;
		
	}
	
	/**
	 * Encodes rd into one hex digit as its number times 4, then appends "0": r1 gives "40", r3
	 * gives "c0", and r0 or any other text gives "00".
	 */
	public static String setRd(String reg)
	{
		int dec = 0;
		if(reg.equals("r1"))
		{
			dec+=4;
		}
		else if(reg.equals("r2"))
		{
			dec+=8;
		}
		else if(reg.equals("r3"))
		{
			dec+=12;
		}
		
		return decToHexCharStr(dec) + "0";
	}
	
	/**
	 * Packs rs into the upper two bits and rt into the lower two bits of one hex digit: rs r2 and
	 * rt r3 give 8 + 3 = 11, which is "b".
	 */
	public static String setRsRt(String rs, String rt)
	{
		int dec = 0;
		if(rs.equals("r1"))
		{
			dec+=4;
		}
		else if(rs.equals("r2"))
		{
			dec+=8;
		}
		else if(rs.equals("r3"))
		{
			dec+=12;
		}
		
		if(rt.equals("r1"))
		{
			dec+=1;
		}
		else if(rt.equals("r2"))
		{
			dec+=2;
		}
		else if(rt.equals("r3"))
		{
			dec+=3;
		}
		
		return decToHexCharStr(dec);
	}
	
	/**
	 * Returns false on the first label with no instruction after it or unknown destination label;
	 * words set before it stay in the list.
	 */
	public static boolean getMachineCode(ArrayList<AsmAddress> arrayList)
	{
		for(int i = 0; i < arrayList.size(); i++)
		{
			AsmLine line = arrayList.get(i).getAsmLine();
			if(line == null) //a label alone on a line with no instruction line after it
			{
				System.out.println("Label \"" + arrayList.get(i).getLabel() + "\" has no instruction after it.");
				return false;
			}
			String mnemonic = line.getMnemonic();
			String rs = line.getRs();
			String rt = line.getRt();
			String rd = line.getRd();
			String imm = line.getImm();
			String destLabel = line.getDestLabel();
			
			// Each word is four hex digits: the opcode digit, the rs/rt digit, then either the rd
			// digit plus "0" or a two-digit immediate or offset. For example, "add $r3, $r1, $r2"
			// gives "0" + "6" + "c0" = "06c0".
			if(mnemonic.equals("add")) //0
			{
				arrayList.get(i).setInstruction("0" + setRsRt(rs, rt) + setRd(rd));
			}
			else if(mnemonic.equals("sub")) //1
			{
				arrayList.get(i).setInstruction("1" + setRsRt(rs, rt) + setRd(rd));
			}
			else if(mnemonic.equals("slt")) //2
			{
				arrayList.get(i).setInstruction("2" + setRsRt(rs, rt) + setRd(rd));
			}
			else if(mnemonic.equals("bne")) //3
			{
				int labelAddress = getLabelAddress(arrayList, destLabel);
				if(labelAddress == -1)
				{
					System.out.println("Label \"" + destLabel + "\" could not be found.");
					return false;
				}
				else
				{
					// The offset counts from the next word. A branch at 5 to a label at 2 gives
					// -4, stored as 256 - 4 = 252, which is "fc".
					int offset = labelAddress - i - 1;
					String offsetStr = "";
					if(offset >= 0)
					{
						offsetStr = decToHexString(offset);
					}
					else
					{
						offsetStr = decToHexString(256 + offset);
					}
					arrayList.get(i).setInstruction("3" + setRsRt(rs, rt) + offsetStr);
				}
			}
			else if(mnemonic.equals("addi"))//4
			{
				// AsmLine already set rt to the written register and imm to two hex digits, so the
				// parts are joined directly.
				arrayList.get(i).setInstruction("4" + setRsRt(rs, rt) + imm);
			}
			else if(mnemonic.equals("beq")) //5
			{
				int labelAddress = getLabelAddress(arrayList, destLabel);
				if(labelAddress == -1)
				{
					System.out.println("Label \"" + destLabel + "\" could not be found.");
					return false;
				}
				// Same relative offset as bne: a branch at 1 to a label at 4 gives 2, which is
				// "02".
				int offset = labelAddress - i - 1;
				String offsetStr = "";
				if(offset >= 0)
				{
					offsetStr = decToHexString(offset);
				}
				else
				{
					offsetStr = decToHexString(256 + offset);
				}
				arrayList.get(i).setInstruction("5" + setRsRt(rs, rt) + offsetStr);
			}
			else if(mnemonic.equals("nor")) //6
			{
				arrayList.get(i).setInstruction("6" + setRsRt(rs, rt) + setRd(rd));
			}
			else if(mnemonic.equals("sb")) //8
			{
				// For sb and lb, rt comes from the first operand and rs from inside the
				// parentheses, and both use the same rs/rt packing.
				arrayList.get(i).setInstruction("8" + setRsRt(rs, rt) + imm);
			}
			else if(mnemonic.equals("cdisp")) //9000
			{
				arrayList.get(i).setInstruction("9000");
			}
			else if(mnemonic.equals("mdisp")) //a000
			{
				arrayList.get(i).setInstruction("a000");
			}
			else if(mnemonic.equals("j")) //b0
			{
				// j uses the absolute word address, so a label at 10 gives "b00a".
				int labelAddress = getLabelAddress(arrayList, destLabel);
				if(labelAddress == -1)
				{
					System.out.println("Label \"" + destLabel + "\" could not be found.");
					return false;
				}
				else
				{
					arrayList.get(i).setInstruction("b0" + decToHexString(labelAddress));
				}
			}
			else if(mnemonic.equals("lb")) //c
			{
				arrayList.get(i).setInstruction("c" + setRsRt(rs, rt) + imm);
			}
			else if(mnemonic.equals("halt")) //f000
			{
				arrayList.get(i).setInstruction("f000");
			}
		}
		
		return true;
	}

}
