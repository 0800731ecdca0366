/*
 * Holds the criteria an SDK is matched on: hardware ids grouped by category key, a language id,
 * platform ids keyed by target or host, and tool chain ids. It can be filled from the registry
 * entries of an existing SDK, from filtering parameters, or directly from given collections. The
 * getters read fixed keys from the maps, and isEmpty reports whether any criterion is set.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.filtering;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilteringParameters;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.HardwareSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.lang.LangSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.platform.PlatformSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain.ToolChainSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain.ToolChainSdkDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;

public class SdkFilteringOptions {

    /**
     * Maps a hardware category key to the ids in that category; a getter returns null for a
     * category that has no entry.
     */
    private Map<String, Set<String>> hardwareDescriptorsIds;

    private String langId;

    /**
     * Maps a platform key, target or host, to its id; the parameters constructor sets only the
     * target, so getTargetHost returns null for objects built that way.
     */
    private Map<String, String> platformDescriptorsIds;

    private List<String> toolChainsIds;

    /**
     * Build a filter object
     * @param sdkId The Sdk Id
     */
    public SdkFilteringOptions(String sdkId) {
        this.hardwareDescriptorsIds = HardwareSdkDescriptors.getHardwareSdkDescriptorsIds(sdkId);

        LangSdkDescriptor langSdkDescriptor = LangSdkDescriptors.getLangSdkDescriptorBySdkId(sdkId);
        // An SDK with no language descriptor gets an empty language id, which isEmpty treats as
        // unset.
        this.langId = langSdkDescriptor != null ? langSdkDescriptor.getLangId() : "";

        this.platformDescriptorsIds = PlatformSdkDescriptors.getPlatformSdkDescriptorsIds(sdkId);

        this.toolChainsIds = ToolChainSdkDescriptors.getToolChainSdkDescriptorsBySdkId(sdkId).stream().map(ToolChainSdkDescriptor::getToolChainId)
            .collect(Collectors.toList());
    }

    /**
     * Build the filter object
     * @param filteringParameters The filtering parametters
     */
    public SdkFilteringOptions(SdkFilteringParameters filteringParameters) {
        // Each hardware category holds exactly one element taken from the parameters, whatever
        // that value is.
        this.hardwareDescriptorsIds = new HashMap<>();
        this.hardwareDescriptorsIds.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", //
            Collections.singleton(filteringParameters.getDeviceId()));
        this.hardwareDescriptorsIds.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id", //
            Collections.singleton(filteringParameters.getDeviceCoreId()));
        this.hardwareDescriptorsIds.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id", //
            Collections.singleton(filteringParameters.getCoreId()));

        this.langId = filteringParameters.getLangId();

        this.platformDescriptorsIds = Collections.singletonMap("com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.target", //
            filteringParameters.getTargetPlatform());

        // Tool chains are reduced to their base ids.
        this.toolChainsIds = filteringParameters.getToolChains().stream().map(IBuildObject::getBaseId).collect(Collectors.toList());
    }

    public SdkFilteringOptions(Map<String, Set<String>> hardwareIds, String langId, Map<String, String> platformIds, List<String> toolChainsIds) {
        this.hardwareDescriptorsIds = hardwareIds;
        this.langId = langId;
        this.platformDescriptorsIds = platformIds;
        this.toolChainsIds = toolChainsIds;
    }

    public Collection<String> getDevicesIds() {
        return this.hardwareDescriptorsIds.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id");
    }

    public Collection<String> getDeviceCoresIds() {
        return this.hardwareDescriptorsIds.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id");
    }

    public Collection<String> getCoresIds() {
        return this.hardwareDescriptorsIds.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id");
    }

    public String getLangId() {
        return this.langId;
    }

    public String getTargetPlatform() {
        return this.platformDescriptorsIds.get("com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.target");
    }

    public String getTargetHost() {
        return this.platformDescriptorsIds.get("com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.host");
    }

    public Collection<String> getToolChainsIds() {
        return this.toolChainsIds;
    }

    public boolean isEmpty() {
        // Empty only when no category holds any hardware id, the language id is empty, every
        // platform id is blank after trimming, and the tool chain list is empty. E.g. the
        // parameters constructor always adds three hardware elements, so the count is 3 and the
        // result is never empty.
        return hardwareDescriptorsIds.values().stream().flatMap(Collection::stream).count() == 0//
            && this.langId.isEmpty()//
            && this.platformDescriptorsIds.values().stream().map(String::trim).filter(v -> !v.isEmpty()).count() == 0//
            && this.toolChainsIds.isEmpty();
    }
}
