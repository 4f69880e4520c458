/*
 * Turns a SuperFamily prediction table into domain-like regions on a protein that already has a
 * sequence. readStructure checks the input, skips to the header row starting with E-value, then
 * reads one row per hit until a blank line or end of file, and finally records the file as a
 * source. In each row the first column is the E-value, the fourth holds the residue ranges and the
 * rest form the name.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.protein.DomainLikeRegion;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class adapts SuperFamily predictions
 * to DomainLikeRegions on a protein.
 *
 * @See minonia.model.protein.Protein
 */

public class SuperFamilyAdapter
  extends AbstractAdapter
{
    public SuperFamilyAdapter()
    {
      super();
      dataClass = Protein.class;
      sourceName = "SUPERFAMILY";
    }

  public ModelItem readStructure(String filename, ModelItem data)
    throws MinoniaException
  {
    if (data == null)
    {
      throw new AdapterException("SuperFamilyAdapter requires existing protein");
    }
    if (!(data instanceof Protein))
    {
      throw new AdapterException("Illegal Arguement: SuperFamilyAdapter expects Protein not " +
          data.getClass().getName());
    }
    Protein protein = (Protein) data;
    if (protein.size() == 0)
    {
      throw new AdapterException("SuperFamilyAdapter requires existing sequence");
    }
    try
    {
      File inputFile = checkFileExists(filename, "superfamily");
      BufferedReader br = new BufferedReader(new FileReader(inputFile));
      String line;
      // skip to the header line (starts with E-value)
      while ((line = br.readLine()) != null)
      {
        if (line.trim().startsWith("E-value"))
        {
          break;
        }
      }
      while ((line = br.readLine()) != null)
      {
        if (line.trim().length() == 0)  // last line is blank
        {
          break;
        }
        String[] tokens = line.trim().split("\\s+");
        // Rows with fewer than five columns have no name, so they are skipped instead of failing.
        if (tokens.length < 5)
        {
          continue;
        }
        String name = tokens[4];
        for (int i = 5; i < tokens.length; i++)
        {
          name += " " + tokens[i];
        }
        for (String segment : tokens[3].split(","))  // a region for each segment of a discontinuous domain
        {
          // Each segment gets its own region with the row's name and E-value, so a domain listed
          // as 10-50,80-95 becomes two regions.
          DomainLikeRegion region = new DomainLikeRegion(protein, name, Double.parseDouble(tokens[0]), "SUPERFAMILY");
          int tmp = segment.indexOf('-');  // none for a single residue
          int a = Integer.parseInt(tmp < 0 ? segment : segment.substring(0, tmp));
          // Residue numbers are 1-based. For the segment "7" there is no dash, so tmp is -1 and a
          // and b both parse the whole string, giving a one-residue region at index 6.
          int b = Integer.parseInt(segment.substring(tmp + 1));
          for (int i = a; i <= b; i++)
          {
            region.addSequenceItem(protein.getSequenceItemAt(i - 1));
          }
          protein.addDomainLikeRegion(region);
        }
      }
      // This is also reached when no header row was found, and then no regions are added.
      protein.addSource("SUPERFAMILY", filename, this, true);
      return protein;
    }
    catch (IOException e)
      { throw new AdapterException("File IO Error: " + e.getMessage()); }
  }




}
