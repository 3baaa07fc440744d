/**
 * Holds one word of the output program: an optional label, the parsed source line placed at that
 * address, and the four-hex-digit machine word set once getMachineCode encodes the line.
 */
public class AsmAddress
{
	private String label;
	private AsmLine line;
	private String instruction;
	
	
	public AsmAddress(String label)
	{
		this(label, null);
	}
	
	public AsmAddress(AsmLine line)
	{
		this(null, line);
	}
	
	public AsmAddress(String label, AsmLine line)
	{
		this.label = label;
		this.line = line;
	}
	
	public void setAsmLine(AsmLine line)
	{
		this.line = line;
	}
	
	public void setInstruction(String instruction)
	{
		this.instruction = instruction;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public AsmLine getAsmLine()
	{
		return line;
	}
	
	public String getInstruction()
	{
		return instruction;
	}
	

}
