/*
 * Turns one resource element into the elements that describe its files. A folder resource gets a
 * catch-all mask and goes through createResourceElements. Any other resource is rebuilt as a
 * single element of its base kind. The directory listing and the file visitor below gather paths
 * for the folder case: one level deep, or every file in the tree.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Element;

/**
 * Handles extraction of {@link ResourceSdkKind} resources
 * 
 */
class SingleResourceTagsConverter extends AbstractResourceTagsConverter {

    /**
     * Creates {@link SingleResourceTagsConverter} for provided arguments
     * 
     * @param resourceElement
     * @param sdkBasePath
     */
    protected SingleResourceTagsConverter(Element resourceElement, String sdkBasePath) {
        super(resourceElement, sdkBasePath);
    }

    @Override
    protected Collection<Element> convertInternally() {
        // The base kind decides the path taken: folder kinds are expanded into file elements,
        // other kinds are copied as one element.
        ResourceSdkKind baseKind = ResourceSdkKind.of(resourceElement.getNodeName()).getBaseKind();
        if (baseKind.isFolderKind()) {
            // Setting mask to "*" on the source element before expanding makes every file under
            // the folder count as matched.
            resourceElement.setAttribute("mask", "*"); //$NON-NLS-1$ //$NON-NLS-2$
            return createResourceElements();
        }
        // A new element is created in the same owner document so it can be inserted next to the
        // original; only the attributes returned by getAttributes are carried over.
        Element element = resourceElement.getOwnerDocument().createElement(baseKind.getXmlElementName());
        getAttributes(resourceElement).entrySet()
                .forEach(e -> element.setAttribute(e.getKey(), e.getValue()));
        return Collections.singletonList(element);
    }

    @Override
    protected void adjustFileElementCopyAttributes(Element fileElement, Element folderElement) {
        // set copy to true
        fileElement.setAttribute("copy", Boolean.TRUE.toString()); //$NON-NLS-1$
        // The file's copy target is the folder's copy path joined with the file's parent
        // directory. For example, folder copy path "inc" and file path "drivers/uart.h" give
        // "inc/drivers". The file path must have a parent directory, because getParent() is
        // dereferenced.
        String folderCopyToPath = getResourceCopyPath(folderElement);
        String filePathParent = Paths.get(getResourcePath(fileElement)).getParent().toString();
        fileElement.setAttribute("copyToProjectPath", Paths.get(folderCopyToPath, filePathParent).toString()); //$NON-NLS-1$

    }

    @Override
    protected List<Path> collectFileResourcesPathsSameLevel(Path fromPath, boolean isFileAction) throws IOException {
         // Files.list is not recursive, and try-with-resources closes the directory stream;
         // isFileAction does not change the result.
         try (Stream<Path> fileListStream = Files.list(fromPath)) {
            return fileListStream.filter(path -> path.toFile().isFile())
                    .collect(Collectors.toList());
        }
    }

    @Override
    protected FileVisitor getFileVisitor(Path fromPath, java.nio.file.PathMatcher pathMatcher) {
        return new FileVisitor(fromPath, pathMatcher) {

            @Override
            protected FileVisitResult handleVisitFile(final Path startPath, final Path path,
                    java.nio.file.PathMatcher pathMatcher, Collection<Path> resourcesPaths) {
                // Every visited file is added without consulting pathMatcher.
                resourcesPaths.add(path);
                return FileVisitResult.CONTINUE;
            }

            @Override
            protected FileVisitResult handlePreVisitDirectory(Path startPath, Path path, PathMatcher pathMatcher,
                    Collection<Path> resourcesPaths) {
                // Every directory is entered, so the walk reaches files at any depth.
                return FileVisitResult.CONTINUE;
            }


        };

    }

}
