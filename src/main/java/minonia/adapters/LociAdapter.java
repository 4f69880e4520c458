/*
 * Attaches location labels and integer confidences, as LOCUS and CONFIDENCE attributes, from a
 * whitespace-separated text file. Given a Network, it reads every line as identifier, location and
 * confidence and labels each node whose ID appears. Otherwise it reads one prediction from a fixed
 * line onto the supplied or a new Protein.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.network.Network;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class LociAdapter extends AbstractAdapter {


    public LociAdapter() {
        dataClass = Protein.class;
        sourceName = "LOCI";
    }

    @Override
    public ModelItem readStructure(String filename, ModelItem supplied_instance) throws MinoniaException {

        // Null is accepted and yields a new Protein in the single-record path; any type other than
        // Protein or Network is refused before the file is opened.
        if (supplied_instance != null && !(supplied_instance instanceof Protein)
                && !(supplied_instance instanceof Network)) {
            throw new AdapterException("Illegal Arguement: LociAdapter expects Protein not "
                    + supplied_instance.getClass().getName());
        }

        BufferedReader lineReader = null;
        try {
            File file = checkFileExists(filename, "loci");
            lineReader = new BufferedReader(new FileReader(file));

            if (supplied_instance instanceof Network) {

                HashMap proteinLoci = new HashMap();
                HashMap proteinConfidence = new HashMap();
                String curStr;

                while ((curStr = lineReader.readLine()) != null) {
                    String[] st = curStr.split("\\s+");
                    String locus = st[1];
                    String confidence = st[2];
                    // When the location token is "Not", the label becomes "Nuclear
                    // non-DNA-binding" and the confidence is read one token later, at index 3.
                    if (locus.equals("Not")) {
                        locus = "Nuclear non-DNA-binding";
                        confidence = st[3];
                    }

                    // A repeated identifier overwrites the earlier entry, so the last line for an
                    // ID wins.
                    proteinLoci.put(st[0], locus);
                    proteinConfidence.put(st[0], confidence);
                }

                for (Iterator i = ((Network) supplied_instance).iterator(); i.hasNext();) {
                    ModelItem curItem = (ModelItem) i.next();
                    // Nodes with no line in the file are left untouched; a confidence that does
                    // not parse as an int throws NumberFormatException.
                    String locus = (String) proteinLoci.get(curItem.getID());
                    if (locus != null) {
                        curItem.addAttribute("LOCUS", locus, "LOCI");
                        curItem.addAttribute("CONFIDENCE", Integer.parseInt((String) proteinConfidence.get(curItem
                                .getID())), "LOCI");
                    }
                }

                supplied_instance.addSource("LOCI", filename, this, true);
                return supplied_instance;
            }

            // Three lines are skipped unread. The fourth holds the prediction unless it starts
            // with '#', in which case the fifth is used. A file ending earlier returns the
            // supplied instance unchanged.
            lineReader.readLine();
            lineReader.readLine();
            lineReader.readLine();
            String curStr = lineReader.readLine();
            if (curStr == null) return supplied_instance;
            if (curStr.charAt(0) == '#') curStr = lineReader.readLine();
            if (curStr == null) return supplied_instance;
            String[] st = curStr.split("\\s+");

            Protein retProtein;

            if (supplied_instance == null) retProtein = new Protein(parseFilename(filename));
            else retProtein = (Protein) supplied_instance;

            String locus = st[1];
            // Chloroplast adds nothing and returns supplied_instance, which is null when none was
            // passed, not the Protein created above.
            if (locus.equals("Chloroplast")) return supplied_instance;
            String confidence = st[2];
            // As in the network path, "Not" shifts the confidence to index 3; Golgi and Lysosomal
            // are both recorded as "Organellar".
            if (locus.equals("Not")) {
                locus = "Nuclear non-DNA-binding";
                confidence = st[3];
            }
            else if (locus.equals("Golgi") || locus.equals("Lysosomal")) locus = "Organellar";

            retProtein.addAttribute("LOCUS", locus, "LOCI");
            retProtein.addAttribute("CONFIDENCE", Integer.parseInt(confidence), "LOCI");
            retProtein.addSource("LOCI", filename, this, true);

            return retProtein;

        }
        catch (IOException e) {
            throw new AdapterException("File IO Error: " + e.getMessage());
        } finally { close(lineReader); }
    }
}
