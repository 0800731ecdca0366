/*
 * Accepts an SDK only when it is registered against every hardware criterion that is set: device
 * id, device core id and core id. A null criterion places no restriction. Device and device core
 * criteria are checked against their SDK reference registries. The core check also falls back to
 * device cores that carry that core, so an SDK registered only for a device core can still match a
 * core criterion.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.filtering;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.CoreSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.DeviceCoreSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.DeviceSdkDescriptors;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implementation of the hardware SDK filter
 *
 * The hardware specific SDKs can be filtered based on Device ID, Device Core ID or Core ID
 */
public class SdkHardwareFilter implements SdkFilter {

    private String deviceCriteriaId;

    private String deviceCoreCriteriaId;

    private String coreCriteriaId;

    /**
     * Constructor for a Hardware Sdk Filter
     *
     * @param deviceCriteriaId - expected Device Id
     * @param deviceCoreCriteriaId - expected Device Core Id
     * @param coreCriteriaId - expected Core ID
     */
    public SdkHardwareFilter(String deviceCriteriaId, String deviceCoreCriteriaId, String coreCriteriaId) {
        this.deviceCriteriaId = deviceCriteriaId;
        this.deviceCoreCriteriaId = deviceCoreCriteriaId;
        this.coreCriteriaId = coreCriteriaId;
    }

    @Override
    public boolean accept(SdkDescriptor sdk) {
        final String sdkId = sdk.getId();

        // A null criterion skips the registry lookup entirely and counts as accepted.
        boolean isAcceptedByDevice = deviceCriteriaId == null || internalAccept(//
            sdkId,
            DeviceSdkDescriptors.getDeviceSdkDescriptorsByDeviceId(deviceCriteriaId));
        boolean isAcceptedByDeviceCore = deviceCoreCriteriaId == null || internalAccept(//
            sdkId,
            DeviceCoreSdkDescriptors.getDeviceCoreSdkDescriptorsByDeviceCoreId(deviceCoreCriteriaId));
        boolean isAcceptedByCore = internalAcceptByCoreId(sdkId, coreCriteriaId);

        if (isAcceptedByDevice && isAcceptedByDeviceCore && isAcceptedByCore) {
            return true;
        }

        return false;
    }

    private static <T extends SdkReferenceDescriptor> boolean internalAccept(String sdkId, Collection<T> hardwareSdkDescriptors) {
        // A null registry result means there are no SDK references, so the SDK is rejected.
        if (hardwareSdkDescriptors != null && hardwareSdkDescriptors.stream().anyMatch(d -> sdkId.equals(d.getSdkId()))) {
            return true;
        }
        return false;
    }

    private static boolean internalAcceptByCoreId(String sdkId, String coreCriteriaId) {
        if (coreCriteriaId != null) { // null value means no filter for this criteria
            if (!internalAccept(sdkId, CoreSdkDescriptors.getCoreSdkDescriptorsByCoreId(coreCriteriaId))) {
                // try using device core references
                Set<String> deviceCoreIds = DeviceDescriptors.getDeviceCoreDescriptors().stream().filter(dcd -> coreCriteriaId.equals(dcd.getCoreId()))
                    .map(EntityDescriptor::getId).collect(Collectors.toSet());

                // Accepted when any device-core SDK reference names this SDK and points to a
                // device core whose core id equals the criterion; e.g. for core "c1", where device
                // cores "d1" and "d2" both carry "c1", an SDK referenced only by "d2" is accepted.
                return DeviceCoreSdkDescriptors.getDeviceCoreSdkDescriptors().stream().filter(dcd -> deviceCoreIds.contains(dcd.getDeviceCoreId()))
                    .anyMatch(dcd -> sdkId.equals(dcd.getSdkId()));
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
