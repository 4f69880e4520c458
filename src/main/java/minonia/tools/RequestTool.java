package minonia.tools;

import minonia.MinoniaException;
import minonia.MinoniaProperties;
import minonia.bioviewer.Workspace;
import minonia.bioviewer.WorkspaceElement;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.repository.Repository;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * A thread that sends a tool request to a server and waits until
 * the response is available.
 *
 * @see WorkspaceElement.Tool
*/
                                                                                
public class RequestTool extends Thread implements Cloneable {

    /** Request states.  REMOTE codes for tools that must run on
         special computers.
         */
	public final static int DONE = 1;
	/**
	 * These codes must match the first line of the server's reply, read in sendRequest.
	 */
	public final static int WAITING = 2;
	public final static int FAILED = 3;
	public final static int REMOTE = 2;

	/** This is a dynamic counter of the number of limited servers/tools that
	 *  are currently waiting for a response. */
	private static int num_limited_waiting = 0;

        /** All tools need to know about the properties of the
          repository. */
	protected MinoniaProperties properties;
        /** This is the repository which is used to store model items
          in ways that allow them to be instantly found. */
	protected Repository repository;

	/**
	 * 0 is none of the named states. getMessage treats it like waiting.
	 */
	protected int currentState = 0;

	/** Stores message to display when current state of the tool is "FAILED" */
  protected String failureCause = null;

  /** Is set only if the current state of the tool is "WAITING" */
	protected Date expected_response_time = null;

	/** May be set for all tools */
	protected ModelItem inputData = null;

	/**
	 * Built once by readContents and sent after the model ID in each request.
	 */
	protected String inputContents = null;

	/** The name of the temporary file where the results of the tool's attempt
          (successful or not) will be stored before they are added to any model
          object.
          */
	protected String outputFile = null;

	/**
         * The tool itself is represented graphically in the workspace, connected
         * to the target object which it manipulates
         *
         * @see WorkspaceElement.Tool */
	protected WorkspaceElement.Tool element = null;

	/**
         * In general the workspace is ignored by the tool, but it is stored
         * for use when a single tool produces several new output objects.
         * In this case, we need a way to obtain the coordinated for the child
         * element*/
	protected Workspace workspace = null;

	/** The name of the tool type, and the data type that the tool expects to
          manipulate. */
	protected String toolType;
	protected String inputType;

	/** Suffix appended to the input object's ID to form the ID of a new
          output object */
	protected String ID_suffix = null;

	/** True if the tool is to create a new data object instead of adding
          its output to the input data object */
	protected boolean creates_new_object = false;

	/** True if the tool's input is to be obtained from the network. */
	protected boolean network_input = false;

	/** True if the chain suffix (such as _A) is to be removed from the ID. */
	protected boolean remove_chain = false;

        /** True if the tool is resource-limited; its waiting requests are
          counted. */
	protected boolean limited = false;

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	static final int ONEDAY = 24*3600*1000;

	/** The usual constructor uses the type of the tool (set by the subclass).
          The type selects the output directory property (type + "-OUTPUT")
          and is sent with each request.
          <p> Only FASTA input data is supported. */
	public RequestTool(String type, String data_type,
						Repository repos, MinoniaProperties props) {

		toolType = type;
		inputType = data_type;
		repository = repos;
		properties = props;
		// Daemon, so threads waiting on responses do not keep the program alive at exit.
		this.setDaemon(true);
	}

	/** Sets the repository and properties, as needed when a clone of a
          template tool is put to use.
          */
	public void setRepos(Repository repos, MinoniaProperties props) {
		repository = repos;
		properties = props;
	}

        /** Marks the tool's input as coming from the network. */
	public void setNetworkInput() {
		network_input = true;
	}

        /** Removes the chain suffix, the last character along with the
          underscore before it.  For example "1aojA_B" is converted to "1aojA".
          */
	public void setRemoveChain() {
		remove_chain = true;
	}

	/** This routine sets a flag to create a new object for the tool's output.
          The ID of the new object will be that of the input object with "-"
          and the given suffix appended. */
	 public void setNewObject(String suffix) {
	     creates_new_object = true;
	     ID_suffix = suffix;
	}

	/** This routine sets a flag that indicates to use the "limited" version of
           the tool */
	public void setLimited() {
	     limited = true;
	}

	public static int numLimitedWaiting() {
		return num_limited_waiting;
	}

   /** @return a copy of this tool.
    */
  public Object clone() throws CloneNotSupportedException {
    // Copies configuration only. Input, output file, state and workspace start empty, and the copy
    // is a plain RequestTool and a fresh, unstarted thread.
    RequestTool copy = new RequestTool(toolType, inputType, repository, properties);
    copy.ID_suffix = ID_suffix;
    copy.creates_new_object = creates_new_object;
    copy.network_input = network_input;
    copy.remove_chain = remove_chain;
    copy.limited = limited;
    return copy;
  }

	public String getType() {
		return toolType;
	}

	public String getInputType() {
		return inputType;
	}

	public boolean createsNewObject() {
		return creates_new_object;
	}

	/** The ID_Suffix is the same unless there is a non-zero index i, in which
          case i is appended.
	 */
	public String IDSuffix(int i) {
		// Suffix "ss" gives "ss", "ss1", "ss2" for i = 0, 1, 2.
		return (i == 0 ? ID_suffix : ID_suffix + i);
	}

	public boolean networkInput() {
		return network_input;
	}

	public boolean isLimited() {
		return limited;
	}

	public int state() {
		return currentState;
	}

	public synchronized Date expectedResponseTime() {
		return expected_response_time;
	}

	public String getFileName(ModelItem data) throws MinoniaException {
		// For example, "NESG-OUTPUT", falling back to DATA-DIRECTORY. The name is joined directly,
		// so it must end with a separator.
		String dir_name = properties.getProperty(getType() + "-OUTPUT");
		if (dir_name == null) {
				dir_name = properties.getProperty("DATA-DIRECTORY");
		}

		String file_name = dir_name + repository.getFileName(data, getType());

                /* Eliminate the "_$" chain suffix in front of the file's
                   extension (such as ".ps"), if there is one. */
        if (remove_chain) {
	        // "/d/1aojA_B.ps" becomes "/d/1aojA.ps". The name needs a dot at least two characters
	        // in.
	        int dot = file_name.lastIndexOf('.');
		if (file_name.charAt(dot-2) == '_') {
	                file_name = file_name.substring(0,dot-2) + file_name.substring(dot);
	        }
        }
		return file_name;
	}

	public void setParameters(ModelItem obj,
					   WorkspaceElement.Tool elmt, Workspace space)
				throws MinoniaException {
		inputData = obj;
		if (obj != null) {
			// A null object leaves any earlier output file in place.
			outputFile = getFileName(inputData);
		}
		element = elmt;
		workspace = space;
	}

        /** Replaces the output file name set by setParameters(). */
	public void setFilename(String new_name) {
		outputFile = new_name;
	}

	/** Retrieves the message to display regarding this tool, if any:
	    none when DONE, the cause of failure when FAILED, and otherwise
	    the time the response is expected.
	*/
	public synchronized String getMessage() {
		if (currentState == DONE) {
			return null;
		} else if (currentState == FAILED) {
			return failureCause;
		} else {
			// Covers WAITING and the initial 0 state, so expected_response_time must be set by
			// then.
			return "Response expected at " + shortString(expected_response_time);
		}
	}

	/** Converts date to a short String */
	public static String shortString(Date mydate) {
		Calendar today = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.setTime(mydate);

		// Weekday shown only when more than a day away in either direction: "Tue 3:07PM",
		// otherwise "3:07PM".
		long diff = today.getTimeInMillis() - date.getTimeInMillis();
		String result = "";
		if (Math.abs(diff) > ONEDAY) {
			switch (date.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY: result = "Mon "; break;
				case Calendar.TUESDAY: result = "Tue "; break;
				case Calendar.WEDNESDAY: result = "Wed "; break;
				case Calendar.THURSDAY: result = "Thu "; break;
				case Calendar.FRIDAY: result = "Fri "; break;
				case Calendar.SATURDAY: result = "Sat "; break;
				case Calendar.SUNDAY: result = "Sun "; break;
			}
		}

		// HOUR runs 0 to 11; 0 is shown as 12.
		int hour = date.get(Calendar.HOUR);
		int minute = date.get(Calendar.MINUTE);
		if (hour == 0) {
			hour = 12;
		}
		result += String.valueOf(hour)+":"+String.valueOf(minute);

		if (minute < 10) {
			// Puts a zero before the last digit: "3:7" becomes "3:07".
			result = result.substring(0,result.length()-1) + "0"
					+ result.substring(result.length()-1);
		}

		if (date.get(Calendar.AM_PM) == Calendar.PM) {
			result += "PM";
		} else {
			result += "AM";
		}

		return result;
	}

	/** Sends the specified tool request, using the parameters already established.
          If no server address is configured, the tool is treated as local and
          only the existence of the output file is checked. */
	public synchronized void sendRequest() {
		try {
			// Contents are read once. On failure, readContents has already set FAILED and the
			// cause.
			if (getInputType() != null && inputContents == null) {
				if (!readContents())
					return;
			}

			boolean localTool = false;
			String meta_server = properties.getProperty("DAEMONADDRESS");
			// With no daemon address, or "demotest", the tool counts as local and only the output
			// file's existence is checked.
			if (meta_server == null || meta_server.equalsIgnoreCase("demotest")) {
				localTool = true;
			}

		    File localFile = new File(outputFile);
			if (localTool) {
				if (localFile.exists()) {
					currentState = DONE;
				}
			} else {
			    // Request is address + "&str=" + type "," modelID, then "," + sequence when there
			    // is input.
			    String request = meta_server + "&str=";
				int inputSize = (inputContents == null ? 0 : inputContents.length());

				String modelID = inputData.getID();
                                if (remove_chain) {
                                   // Same chain removal as getFileName: "1aojA_B" becomes "1aojA".
                                   if (modelID.charAt(modelID.length()-2) == '_')
                                        modelID = modelID.substring(0,modelID.length()-2);
                                }
				
				// A resend drops this request from the count first. The WAITING branch below adds
				// it back if it is still waiting, so each request is counted once.
				if (currentState == WAITING && limited) {
					synchronized (RequestTool.class) { num_limited_waiting--; }
				}

				request += toolType + "," + modelID;
			    if (inputContents != null) {
			    	request += ','+inputContents;
				}

				URL url = new URL(request);
				URLConnection servletConnection = url.openConnection();
				servletConnection.setUseCaches(false);

		 		BufferedReader fromServlet =
	        		new BufferedReader(
		        		new InputStreamReader(
			        		servletConnection.getInputStream()));

				// First reply line is a state code. The remaining lines are the output for DONE,
				// the expected time in milliseconds since the epoch for WAITING, or a message for
				// FAILED. A non-numeric first line ends in FAILED.
				currentState = Integer.parseInt(fromServlet.readLine());
	
				Vector<String>  contents = new Vector<String>();
				String line = fromServlet.readLine();
				while (line != null) {
					contents.add(line);
					line = fromServlet.readLine();
				}

				switch (currentState) {
				   case DONE:
			                // Overwrites any existing output file.
			                PrintStream texttool = new PrintStream(new FileOutputStream(localFile));
					for (String c : contents) {
						texttool.println(c);
					}
					texttool.close();
					break;
				   case WAITING:
					if (limited) {     // One more job waiting.
						synchronized (RequestTool.class) { num_limited_waiting++; }
		            }
			        String expected_time = contents.elementAt(0);
	        			long time = Long.parseLong(expected_time);
		        		expected_response_time = new Date(time);
					break;
				   case FAILED:
					failureCause = contents.elementAt(0);
					break;
				}
			}

			// Also reached by a local tool whose output file already exists.
			if (localFile.exists() && currentState == DONE) {
				receiveToolResponse();

				// DONE is set only after the response is processed. An exception there ends in
				// FAILED through the catch below.
				currentState = DONE;
				return;
			}

			if (localTool) {
				// A local tool without its file polls again later.
				currentState = WAITING;
				// localTool is true here, so the wait is 120 s (120,000 ms).
				expected_response_time = new Date(new Date().getTime() + (localTool ? 2*60 : 30*60)*1000);
			}
		} catch(Exception e) {
		    e.printStackTrace();
			currentState = FAILED;
			// Any exception, including I/O and number parsing, ends the request as FAILED with
			// this cause.
			failureCause = "Can't get "+toolType+" contents: "+e.toString();
		}
	}

	/** Once a request has come back, either create (or find) a new object
          holding the tool's output, or add the output file as a source of the
          input object, establishing the data engine for reading it.
          */
	public void receiveToolResponse()
			throws MinoniaException {
		ModelItem newObject = null;
		if (createsNewObject()) {
			int    i;
			String ID;
			// Tries input ID + "-" + IDSuffix(i). It stops at a free ID or an object already
			// reading this output file, so a repeated response reuses that object.
			for (i = 0;; i++) {
				ID = inputData.getID() + "-" + IDSuffix(i);
				newObject = repository.findByID(ID);
				if (newObject == null) {
					break;
				}
				if (outputFile.equals(newObject.getFilename(getType()))) {
					break;
				}
			}

			if (newObject == null) {
				try {
					// The type's adapter names the class; it needs a public no-argument
					// constructor.
					Class modelClass
						= repository.getAdapter(getType()).getDataClass();
					newObject = (ModelItem) modelClass.newInstance();
				} catch (Exception e) {
					throw new MinoniaException(e.toString());
				}

				newObject.setID(ID);
				newObject.setFilePointer();
				repository.addObject(newObject, ID);
				newObject.addSource(getType(),outputFile,
							repository.getAdapter(getType()), false);
				newObject.loadData(null);
			}

			if (workspace != null) {
					// The tool element supplies where the new child is drawn.
					Point pos = element.getChildStart();
					WorkspaceElement data = workspace.getWorkspaceSketch().createDataElement(pos,newObject);
					workspace.getWorkspaceSketch().createConnection(element,data);
			}
		} else {
			// No new object: the output becomes another source of the input.
			inputData.addSource(getType(),outputFile,
						repository.getAdapter(getType()), false);

			if (workspace != null) {
				// Find parent of this tool (should be only one), and
				// repaint it, to reflect changed status of parent
				workspace.getWorkspaceSketch().redrawElement(element.getFromListAt(0));
			}
		}
	}

	private boolean readContents() {
		try {
			// Only FASTA input is built; any other type fails the request.
			if (getInputType().equalsIgnoreCase("FASTA")) {
				// Any loaded FASTA or PDB source, or residues already present, is enough. The
				// input must be a Sequence.
				if (inputData.loadData("FASTA") || inputData.loadData("PDB")
					|| ((Sequence) inputData).size() > 0) {
						inputContents = "";
						Iterator h = ((Sequence) inputData).iterator();
						while (h.hasNext()) {
							ModelItem residue = (ModelItem) h.next();
							if (residue.knowledgeStatus() != ModelItem.UNKNOWN) {
								inputContents += residue.getID();
							} else {
								// Unknown residues are sent as X
								inputContents += 'X';
							}
						}
				} else {
					throw new MinoniaException("protein sequence unavailable");
				}
			} else {
			    throw new MinoniaException("Tools requiring "+getInputType()+" input not implemented yet");
			}
		} catch (Exception e) {
			currentState = FAILED;
			failureCause = "Can't call "+getType()+": "+e.getMessage();

			return false;
		}

		return true;
	}

	/** Until the request is done, sleeps until the expected response time
	    and then sends the request again.  A failed request sleeps until
	    it is notified.
	*/
	public void run() {
		// The monitor is held for the whole loop. wait releases it so retry can run and notify.
		synchronized (this) {
			try {
			   while (currentState != DONE) {
				if (currentState == FAILED) {
					// A failed request sleeps until retry notifies it.
					wait();
					continue;
				}

				Date now = new Date();
				// expected_response_time must be set before the thread starts, i.e. in the WAITING
				// state.
				long mysleep = (expected_response_time.getTime()-now.getTime());

				if (mysleep > 0) {
					wait(mysleep);
					continue;
				}

				// Cleared before resending so no stale time remains after a failure.
				expected_response_time = null;
				sendRequest();

				if (workspace != null) workspace.getWorkspaceSketch().redrawElement(element);
			  }
			} catch (InterruptedException e) {
			}
		}

	}

	public synchronized void retry() {
		// Nothing to redo once the response is in.
		if (currentState == DONE)
			return;

		failureCause = null;
		expected_response_time = null;

		sendRequest();

		if (currentState == WAITING) {
			// A thread can be started only once, so a live one is woken instead.
			if (isAlive()) {
				notify();
			} else {
				start();
			}
		}
	}

	/** Saves a pending request as XML; a finished request is not saved. */
	public synchronized void toXML(PrintStream out) {
		// Only pending requests are saved.
		if (currentState == DONE) {
			return;
		}

    try {
			out.println("\t<REQUESTTOOL OBJECT=\""
					   + inputData.getSingleTextAttribute("REP-ID") + "\" "
					   + "OUTPUT=\"" + outputFile + "\" "
					   + "STATUS=\"" + currentState + '\"');
			if (currentState == WAITING) {
				// Written with the default date-time format, which fromXML uses to parse it back.
				out.println("\tEXPECTEDTIME = \""
				   + DateFormat.getDateTimeInstance().format(expected_response_time)
				   + '\"');
			}
			out.println(">\t</REQUESTTOOL>");
    } catch (MinoniaException e) {
			JOptionPane.showMessageDialog(null, "Can't save tool: "+e.getMessage(),"error in saving workspace",JOptionPane.ERROR_MESSAGE);
		}
	}

        /** Restores a pending request from its saved XML element and, unless
          it is done, starts waiting for the response again. */
	public void fromXML(Element current) {
	                String objectName = "";
                try {
                        outputFile = current.getAttribute("OUTPUT");
                        objectName = current.getAttribute("OBJECT");
                        inputData = repository.findByID(objectName);

                        currentState = Integer.parseInt(current.getAttribute("STATUS"));
                        if (currentState == WAITING) {
                                // limited must already be set, as from a cloned template, for the
                                // count to be restored.
                                if (limited) {     // One more job waiting.
                                        synchronized (RequestTool.class) { num_limited_waiting++; }
                                }

                                expected_response_time = DateFormat.getDateTimeInstance().parse(
                                                        current.getAttribute("EXPECTEDTIME"));
                                // An overdue response is requested at once.
                                if (expected_response_time.before(new Date())) {
                                        sendRequest();
                                }
                        }

                        // Started for waiting and failed states; a response completed by the
                        // immediate resend needs no thread.
                        if (currentState != DONE) {
                                start();
                        }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(null, "Can't restore tool: "+e.getMessage(),"error in restoring workspace",JOptionPane.ERROR_MESSAGE);
                }
        }
}
