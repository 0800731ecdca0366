package com.ralvelor.s32ds.cle.cdt.sdk.core.exports;

import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ExternalSdkLoader;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.symbol.SymbolSdkDescriptors;

import com.ralvelor.s32ds.cle.cdt.sdk.core.action.SdkActionsHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Test input: a temporary SDK folder (a header, a source, a manifest {@code sources.xml}) loaded through
 * the plug-in's external SDK loading, and a comparable summary of what the registry holds for an SDK.
 */
public final class TestSdk {

	private TestSdk() {
	}

	/**
	 * Creates {@code root/<name>Mod} (module SDK <name>Mod 1.0.0) and {@code root/<name>} (SDK name 1.0.0 with a header folder,
	 * a source file, a symbol, a module and an attach action) and loads both from {@code root/<name>/sources.xml}
	 *
	 * @return the loaded SDK {@code name}
	 */
	public static SdkDescriptor load(Path root, String name) throws Exception {
		Path base = root.resolve(name);
		// The module SDK gets an empty folder of its own. It is listed first in the manifest, and
		// the module element refers to its id, <name>Mod_1.0.0_PATH.
		Files.createDirectories(root.resolve(name + "Mod")); //$NON-NLS-1$
		Files.createDirectories(base.resolve("include")); //$NON-NLS-1$
		Files.createDirectories(base.resolve("src")); //$NON-NLS-1$
		Files.writeString(base.resolve("include/drv.h"), "#define DRV 1\n"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(base.resolve("src/drv.c"), "int drv;\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Paths and the name go into attributes unescaped, so they must hold no quote, ampersand
		// or angle bracket.
		String manifest = "<sdks>\n" //$NON-NLS-1$
				+ " <sdk name=\"" + name + "Mod\" version=\"1.0.0\" basePath=\"" + root.resolve(name + "Mod") + "\"/>\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ " <sdk name=\"" + name + "\" version=\"1.0.0\" basePath=\"" + base + "\" description=\"drivers\" langs=\"c\">\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "  <headerFolder path=\"include\"/>\n  <sourceFile path=\"src/drv.c\" copy=\"true\"/>\n" //$NON-NLS-1$
				+ "  <symbols><symbol name=\"DRV_ON\" type=\"defined\"/></symbols>\n" //$NON-NLS-1$
				+ "  <modules><module id=\"m1\" name=\"Mod\" sdkId=\"" + name + "Mod_1.0.0_PATH\" description=\"mod\"/></modules>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "  <actions><attachActions executionStep=\"post\"><message type=\"info\" text=\"attached\"/></attachActions></actions>\n" //$NON-NLS-1$
				+ " </sdk>\n</sdks>\n"; //$NON-NLS-1$
		Files.writeString(base.resolve("sources.xml"), manifest); //$NON-NLS-1$
		List<SdkDescriptor> sdks = ExternalSdkLoader.loadSdkFromDescriptorFile(base.resolve("sources.xml").toString(), false, false); //$NON-NLS-1$
		// The manifest yields both SDKs; orElseThrow fails the setup when the named one did not
		// load.
		return sdks.stream().filter(sdk -> name.equals(sdk.getName())).findFirst().orElseThrow();
	}

	/**
	 * @return the SDK's resources (kind and path relative to the base), symbols and modules, sorted
	 */
	public static Set<String> content(SdkDescriptor sdk, Path base) {
		Set<String> content = new TreeSet<>();
		// Paths are relative to base, for example <kind>:include for the header folder, so SDKs at
		// different places compare equal; the TreeSet makes order irrelevant.
		ResourceSdkDescriptors.getResourceSdkDescriptorsBySdkId(sdk.getId())
				.forEach(r -> content.add(r.getKind() + ":" + base.relativize(Path.of(r.getPath())))); //$NON-NLS-1$
		SymbolSdkDescriptors.getSymbolSdkDescriptorsBySdkId(sdk.getId())
				.forEach(s -> content.add("symbol:" + s.getName() + ":" + s.getKind())); //$NON-NLS-1$ //$NON-NLS-2$
		ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdk.getId())
				.forEach(m -> content.add("module:" + m.getModuleId() + ":" + m.getModuleSdkId())); //$NON-NLS-1$ //$NON-NLS-2$
		return content;
	}

	/**
	 * @return the attach/detach/onload action elements registered for the SDK (root holder), by tag name
	 */
	public static String actions(String sdkId) throws Exception {
		// A blank document with a bare sdk element that receives the action elements.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element holder = document.createElement("sdk"); //$NON-NLS-1$
		SdkActionsHandler.INSTANCE.convertToXml(sdkId, null, document, holder);
		StringBuilder tags = new StringBuilder();
		// The "*" list holds every descendant element in document order, parents before children,
		// which gives "actions attachActions message" for the test SDK.
		for (int i = 0; i < holder.getElementsByTagName("*").getLength(); i++) { //$NON-NLS-1$
			tags.append(holder.getElementsByTagName("*").item(i).getNodeName()).append(' '); //$NON-NLS-1$
		}
		// Drops the trailing space; an SDK without actions gives the empty string.
		return tags.toString().trim();
	}
}
