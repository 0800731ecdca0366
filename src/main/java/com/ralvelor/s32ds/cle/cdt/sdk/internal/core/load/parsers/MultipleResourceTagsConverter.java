/*
 * Resource converter that expands one resource element into several elements built from files
 * found under a folder. Its visitor collects files that are not directly inside the start folder,
 * and skips any first-level subdirectory the matcher rejects. Each resulting file element is
 * marked for copying under the folder's copy target.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkAction;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Collection;

import org.w3c.dom.Element;

class MultipleResourceTagsConverter extends AbstractResourceTagsConverter {


	protected MultipleResourceTagsConverter(Element resourceElement, String sdkBasePath) {
		super(resourceElement, sdkBasePath);
	}

	@Override
	protected Collection<Element> convertInternally() {
		return createResourceElements();
	}

	@Override
	protected void adjustFileElementCopyAttributes(Element fileElement, Element folderElement) {
		// Resource kinds that are file actions keep their attributes as they are, with no copy
		// flag or target path added.
		if (ResourceSdkAction.of(this.resourceElement.getNodeName()).isFileAction()) 
			return;
		fileElement.setAttribute("copy", Boolean.toString(true));
		String folderCopyToPath = getResourceCopyPath(folderElement);
		Path filePathParent = Paths.get(getResourcePath(fileElement)).getParent();
		Path folderPath = Paths.get(getResourcePath(folderElement));
		// Example: folder "src/drivers" with copy path "lib" and file "src/drivers/can/a.c" give
		// parent "src/drivers/can". Relativizing from the folder's first name, "src", gives
		// "drivers/can", so copyToProjectPath becomes "lib/drivers/can".
		fileElement.setAttribute("copyToProjectPath", Paths.get(folderCopyToPath, folderPath.getName(0).relativize(filePathParent).toString()).toString());
	}
	
	@Override
	protected FileVisitor getFileVisitor(Path fromPath,PathMatcher pathMatcher) {
		return new FileVisitor(fromPath,pathMatcher) {
			
			@Override
			protected FileVisitResult handleVisitFile(Path startPath, Path path, PathMatcher pathMatcher, Collection<Path> resourcesPaths) {
				// Files lying directly in the start folder are not collected; only files in
				// descendant folders are.
				if(!isStartPath(path.getParent())) {
					resourcesPaths.add(path);
				}
				return FileVisitResult.CONTINUE;
			}
			
			@Override
			protected FileVisitResult handlePreVisitDirectory(Path startPath, Path path, PathMatcher pathMatcher, Collection<Path> resourcesPaths) {
				if (isStartPath(path)) 
					return FileVisitResult.CONTINUE;
				else if (isStartPath(path.getParent()) && !pathMatcher.matches(path))
					return FileVisitResult.SKIP_SUBTREE;
				else
					return FileVisitResult.CONTINUE;
			}
		};
	}

}
