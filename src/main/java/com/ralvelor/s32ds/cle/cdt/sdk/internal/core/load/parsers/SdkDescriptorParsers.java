package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.cdt.sdk.core.load.LoadSdkException;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment.FragmentsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHolder;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import org.eclipse.core.resources.IProject;

/**
 * Provides parser for provided {@link SdkType}.
 * 
 */
public class SdkDescriptorParsers {

    /**
     * Only static factory methods are offered, so no instances are created.
     */
    private SdkDescriptorParsers() {

    }

    /**
     * Returns parser depending of provided {@code type}.
     * 
     * @param type for which the {@link AbstractSdkDescriptorParser} should be returned
     * @param project which is linked with project local SDK - required in case parser for project local SDK is
     *            requested
     * @param alterEnvValue value of altered environment variable provided by user - required in case parser for imported
     *            SDK is requested
     * @param sdkDescriptorPath full path to externally imported sdk descriptor's file - required in case parser for
     *            external SDK is requested
     * @return {@link AbstractSdkDescriptorParser} for provided {@code type}
     * @throws LoadSdkException if invalid {@code type} is provided
     */
    public static AbstractSdkDescriptorParser getParser(SdkType type, IProject project, String alterEnvValue,
            String sdkDescriptorPath) throws LoadSdkException {
        // The empty holders and the false user-load flag only reach the EXTERNAL parser. All other
        // types ignore them.
        return getParser(type, project, alterEnvValue, VariablesHolder.emptyHolder(),
                FragmentsHolder.emptyHolder(), sdkDescriptorPath, false);
    }

    /**
     * Returns parser depending of provided {@code type}.
     * 
     * @param type for which the {@link AbstractSdkDescriptorParser} should be returned
     * @param project which is linked with project local SDK - required in case parser for project local SDK is
     *            requested
     * @param alterEnvValue value of altered environment variable provided by user - required in case parser for imported
     *            SDK is requested
     * @param sdkVariables
     * @param fragments 
     * @param sdkDescriptorPath full path to externally imported sdk descriptor's file - required in case parser for
     *            external SDK is requested
     * @param isSdkLoadedByUser
     * @return {@link AbstractSdkDescriptorParser} for provided {@code type}
     * @throws LoadSdkException if invalid {@code type} is provided
     */
    public static AbstractSdkDescriptorParser getParser(SdkType type, IProject project, String alterEnvValue,
    		VariablesHolder sdkVariables, FragmentsHolder fragments,
    		String sdkDescriptorPath, boolean isSdkLoadedByUser) throws LoadSdkException {
        // Each type passes on only its own context argument and ignores the rest. A null type
        // throws NullPointerException at the switch and never reaches default.
        switch (type) {
        case INTERNAL:
            return new InternalSdkParser();
        case EXTERNAL:
            return new ExternalSdkParser(sdkVariables, fragments, sdkDescriptorPath, isSdkLoadedByUser);
        case IMPORTED:
            return new ImportedSdkParser(alterEnvValue);
        case PROJECT_LOCAL:
            return new ProjectLocalSdkParser(project);
        case WORKSPACE:
            return new WorkspaceSdkParser();
        default:
            // This is reached only by an SdkType constant with no case above. A new constant must
            // get a case here, or loading it fails with this error.
            throw new LoadSdkException(SdkCoreActivator.getInstance().createError("Unknown SDK type", new IllegalArgumentException())); //$NON-NLS-1$
        }
    }

}
