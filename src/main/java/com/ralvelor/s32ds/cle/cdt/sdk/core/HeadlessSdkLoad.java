/*
 * Runs as an Equinox headless application that loads SDK definitions from the directory given
 * after -sdkPath. execute first reads every XML file in a nearby integration folder and turns each
 * variable element into an Eclipse string value variable through createEnvironment and
 * addEnvironment. It then parses each matching SDK manifest with SdkDescriptorParser as
 * SdkType.EXTERNAL. Errors are logged through the activator instead of being thrown, and start
 * reports EXIT_OK even when arguments are missing or loading fails.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core;

import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class controls integration manifest loading when running Eclipse in Headless mode
 */
public class HeadlessSdkLoad implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Map<?, ?> args = context.getArguments();
		String[] appArgs = (String[]) args.get(IApplicationContext.APPLICATION_ARGS);
		// Needs at least two arguments, and the first must be exactly -sdkPath; for example,
		// -sdkPath /w/sdk calls execute("/w/sdk"), and any further arguments are ignored.
		if(appArgs!=null && appArgs.length>1)
		{	if(appArgs[0].equals("-sdkPath")) {
			execute(appArgs[1]);
			} else {
				SdkCoreActivator.getInstance().logError("Headless: Please add mandatory arguments -sdkPath followed by the location of the SDK");
				return IApplication.EXIT_OK;
			}
		} else {
			SdkCoreActivator.getInstance().logError("Headless: Please add mandatory arguments -sdkPath %SDKDirectory% ");
		}
		return IApplication.EXIT_OK;
	}
		
	@Override
	public void stop() {
		
	}
	
	public void run() {
		
	}
	
	private static void execute(String dirPath) throws Exception {
		try {
			
			// Get path to integration folder, which contains first level integration manifests
			File file = new File(dirPath).getCanonicalFile();
			// The integration folder is resolved from the grandparent of the canonical SDK path:
			// for /w/pkg/sdk, swintegrationDir is /w/pkg and the manifests are read from
			// /w/integration.
			File swintegrationDir = new File(file.getParent()).getCanonicalFile();
			//Load integration manifests
			ArrayList<String> sdkIntegrationManifests = getMainIntegrationManifests(swintegrationDir.getParent().toString()+File.separator+"integration");
			
			// Integration manifests are processed before SDK manifests, so their variables are
			// already defined when the SDK manifests are loaded.
			for(int i=0; i<sdkIntegrationManifests.size(); i++) {
				String sdkIntegrationManifestFilePath = sdkIntegrationManifests.get(i);
				readFromManifest(sdkIntegrationManifestFilePath);
			}
			// Load SDK manifests
			ArrayList<String> sdkManifests = getAllSDKManifests(dirPath);
			// An exception from reading or parsing a manifest leaves this loop through the catch
			// below, so the remaining manifests are not loaded.
			for(int i=0; i<sdkManifests.size(); i++) {
				String sdkManifestFilePath = sdkManifests.get(i);
				String sdkManifestXml = getSdkManifestXml(sdkManifestFilePath);
				SdkDescriptorParser parser = new SdkDescriptorParser();
				parser.loadSdks(sdkManifestXml, sdkManifestFilePath, null, dirPath, SdkType.EXTERNAL);

			}
			
		} catch (Exception e) {
			SdkCoreActivator.getInstance().logError("Headless: Cannot properly load SDK", e);			
		}
	}
	
	private static String getSdkManifestXml(String sdkManifestFilePath) throws IOException {

		// Try-with-resources closes the stream even when reading fails, while the IOException
		// itself propagates to execute.
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(Paths.get(sdkManifestFilePath).toFile()))) {
			return SdkManagementUtils.getSdksManifestXml(bis);
		}
	}
	
	public static ArrayList<String> getAllSDKManifests(String SDKDir)
	{
		ArrayList<String> sdkManifests = new ArrayList<String>();
		try {
			File dir = new File(SDKDir);
			String[] extensions = new String[] { "xml" }; //$NON-NLS-1$
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) FileUtils.listFiles(dir.getCanonicalFile(), extensions, true);
			for (File file : files) {
				// Keeps names that start with itm and do not contain collateral; for example,
				// itm_core.xml is taken and itm_collateral.xml is skipped.
				if((file.getName().startsWith("itm")) && !file.getName().contains("collateral")) {
					sdkManifests.add(file.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			SdkCoreActivator.getInstance().logError("Headless: Unable to get manifests from SDK folder", e);
		}
		// If listing fails, the error is logged before any file is added, so an empty list comes
		// back and execute loads nothing.
		return sdkManifests;
	}
	
	public static ArrayList<String> getMainIntegrationManifests(String SDKIntegrationDir)
	{
		ArrayList<String> sdkManifests = new ArrayList<String>();
		try {
			File dir = new File(SDKIntegrationDir);
			String[] extensions = new String[] { "xml" }; //$NON-NLS-1$
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) FileUtils.listFiles(dir.getCanonicalFile(), extensions, true);
			// Unlike getAllSDKManifests, every xml file found recursively under the folder is
			// accepted, with no name filter.
			for (File file : files) {
				sdkManifests.add(file.getAbsolutePath());
			}
		} catch (Exception e) {
			SdkCoreActivator.getInstance().logError("Headless: Unable to get manifests from integration folder", e);
		}
		// If listing fails, the error is logged and an empty list is returned.
		return sdkManifests;
	}
	
	public static void readFromManifest(String strFile)
	{
        try {
             //Get Document Builder
             DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
             // Do not resolve external entities or DTDs
             dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
             dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
             dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
             dbFactory.setExpandEntityReferences(false);
             DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

             //Build Document
            Document doc = dBuilder.parse(strFile);

            // Normalize the XML Structure
            doc.getDocumentElement().normalize();

            // Every "variable" element defines an environment variable
             NodeList nList = doc.getElementsByTagName ("variable");
             // getElementsByTagName matches variable elements at any depth, in document order, so
             // a later element with the same name overwrites the earlier value through
             // createEnvironment.
             for(int temp = 0; temp < nList.getLength(); temp++) {
            	 Node nNode = nList.item(temp);
                 if(nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;

                // Each variable is created with an empty description and as writable, not
                // read-only.
                createEnvironment(eElement.getAttribute("name").toString(), eElement.getAttribute("value").toString(),"",true,false);
                 }
             }
        }
        catch (Exception e) {
            SdkCoreActivator.getInstance().logError("Headless: Unable to get environment variable from manifest", e);       
        }
	}
	
    /**
     * Sets a value variable so its read-only flag matches isReadOnly: a matching flag only updates
     * the value, a different flag removes the variable and adds it again, and an unknown name is
     * added; for example, an existing read-only variable called with isReadOnly false is replaced
     * by a writable one.
     */
    public static void createEnvironment(String name, String value, String description, boolean isSystem, boolean isReadOnly) {
    	
    	IValueVariable valueVariable = VariablesPlugin.getDefault().getStringVariableManager().getValueVariable(name);

    	if (valueVariable != null) {
    		if (valueVariable.isReadOnly() != isReadOnly) {
    			VariablesPlugin.getDefault().getStringVariableManager().removeVariables(new IValueVariable[] { valueVariable });
    			addEnvironment(name, value, description, isReadOnly);
    		}
    		else {
    			valueVariable.setValue(value);
    		}
    	} 
    	else {
    		addEnvironment(name, value, description, isReadOnly);
    	}
    }
    
    /**
     * Adds a new value variable unless a variable with this name already holds an equal value.
     */
    private static void addEnvironment(String name, String value, String description, boolean readOnly) {
    	IStringVariableManager stringVariableManager = VariablesPlugin.getDefault().getStringVariableManager();
    	
    	IValueVariable existingValueVariable = stringVariableManager.getValueVariable(name);
    	if (existingValueVariable != null) {
    		String existingValue = existingValueVariable.getValue();
    		if ((existingValue != null) && (existingValue.equals(value))) {
    				return;
    		}
    	}
    	
    	IValueVariable valueVariable = stringVariableManager.newValueVariable(name, description, readOnly, value);
    		try {
    			// Registration errors from the manager are logged instead of propagated, so
    			// readFromManifest goes on with the next element.
    			stringVariableManager.addVariables(new IValueVariable[] { valueVariable });
    		} catch (Exception e) {
            	SdkCoreActivator.getInstance().logError("Headless: Unable to add value to environment variable", e);
    		}
   }	
}
