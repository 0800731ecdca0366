/*
 * Turns one SDK descriptor XML element into a registered SdkDescriptor. parseSdkElement rewrites
 * the element in place: fragments first, then variables. It validates and records the header,
 * gathers condition groups and action holders from the root and from each toolchain child, and
 * converts resource tags. It then drops any earlier registration for the same id and calls
 * createSdk, which registers the descriptor and then the gathered conditions and actions.
 * Subclasses set sdkType and may replace the base path, createSdk and unregisterSdk.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.ConditionGroup;
import com.ralvelor.s32ds.cle.cdt.sdk.core.action.SdkActionsHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.core.condition.ConditionsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.LoadSdkException;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkEnvironmentUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdkBasePathValidator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.SdkActionsHolderImpl;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.condition.ConditionGroupImpl;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment.FragmentsHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment.FragmentsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.register.SdkDescriptorsRegitsrationHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkDescriptorUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractSdkDescriptorParser {

	/**
	 * Progress weights: parsing steps report 5 each out of 100, createSdk gets 75, and inside
	 * createSdk descriptor registration gets 80.
	 */
	private enum ProgressCounter {
	TotalWork(100),
	ParseSDK(5),
	CreateSDK(75),
	RegisterGroupAndActions(20),
	RegisterDescriptor(80),
	ProcessedUnit(1);
	
	private final int value;
	
	private ProgressCounter(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	}
	
	protected Element sdkElement;
	
	protected VariablesHolder sdkVariables;
	
	protected FragmentsHolder sdkFragments;
	
	protected String sdkDescriptorPath;
	
	protected boolean isSdkLoadedByUser;
	
	protected String sdkId;
	
	protected String basePath;
	
	protected SdkType sdkType;
	
	/**
	 * Filled while the root and each toolchain are parsed, and read by createSdk only after the
	 * descriptor registers.
	 */
	private List<SdkActionsHolder> actionsHolders;
	
	private List<ConditionGroup> conditionsGroups;
	
	protected AbstractSdkDescriptorParser() {
		// Empty holders stand in so substitution calls never receive a null holder.
		this.sdkVariables = VariablesHolder.emptyHolder();
		this.sdkFragments = FragmentsHolder.emptyHolder();
		this.actionsHolders = new ArrayList<>();
		this.conditionsGroups = new ArrayList<>();
	}

	protected AbstractSdkDescriptorParser(VariablesHolder sdkVariables, FragmentsHolder sdkFragments) {
		super();
		// A null argument falls back to an empty holder, as in the no-argument constructor.
		this.sdkVariables = Objects.nonNull(sdkVariables) ? sdkVariables : VariablesHolder.emptyHolder();
		this.sdkFragments = Objects.nonNull(sdkFragments) ? sdkFragments : FragmentsHolder.emptyHolder();
		this.actionsHolders = new ArrayList<>();
		this.conditionsGroups = new ArrayList<>();
	}

	public SdkDescriptor parseSdkElement(Element sdkElement) throws LoadSdkException {
		return parseSdkElement(sdkElement, new NullProgressMonitor());
	}


	public SdkDescriptor parseSdkElement(Element sdkElement, IProgressMonitor monitor) throws LoadSdkException {
		SubMonitor subMonitor = SubMonitor.convert(monitor,ProgressCounter.TotalWork.getValue());
		this.sdkElement = sdkElement;
		// Fragments are applied before variables, so variable substitution runs over the element
		// as fragment substitution left it.
		FragmentsHelper.performSdkFragmentsSubstitution(this.sdkElement, this.sdkFragments);
		VariablesHelper.performSdkVariablesSubstitution(this.sdkElement, this.sdkVariables);
		// The id is computed after both substitutions, so it reflects the substituted attributes.
		this.sdkId = SdkDescriptorUtils.makeId(this.sdkElement);

		// createSdkHeader must run first: it validates the element and sets basePath, which the
		// toolchain steps pass to resource conversion.
		createSdkHeader();	
		subMonitor.worked(ProgressCounter.ParseSDK.getValue());
		createRootToolChain();	
		subMonitor.worked(ProgressCounter.ParseSDK.getValue());
		createToolChains();		
		subMonitor.worked(ProgressCounter.ParseSDK.getValue()); 


		// A second pass over the first env child and the resource tags follows the toolchain
		// parsing.
		parseEnvironment(sdkElement);
		performResourceTagsConversion(this.sdkId,sdkElement);	 
		Collection<Element> childrens=getChildElements(sdkElement, "toolchain");
		int len=childrens.size();
		for(Element toolChainElement : childrens) {
			VariablesHelper.performSdkVariablesSubstitution(toolChainElement, this.sdkVariables);
			performResourceTagsConversion(this.basePath,toolChainElement);
			// Integer division splits the 5 ticks across toolchains: 3 toolchains give 1 tick
			// each, and 6 or more give 0. The loop body never runs when len is 0, so it never
			// divides by zero.
			subMonitor.worked(ProgressCounter.ParseSDK.getValue()/len);
		}
		

		// Clearing the id's conditions, actions and descriptor before createSdk keeps a reload
		// from leaving stale registrations next to the new ones.
		unregisterSdk(this.sdkId);
		subMonitor.worked(ProgressCounter.ParseSDK.getValue());
		return createSdk(subMonitor.split(ProgressCounter.CreateSDK.getValue()));
	}

	protected SdkDescriptor createSdk() {
		return createSdk(new NullProgressMonitor());
	}

	protected SdkDescriptor createSdk(IProgressMonitor monitor) {
		// The total is (groups + actions) * 100 / 20 + 80. For example, 2 groups and 1 action give
		// 3 * 5 + 80 = 95. Registration takes 80, and each registered group or action reports 1.
		SubMonitor subMonitor=SubMonitor.convert(monitor, ((conditionsGroups.size()+actionsHolders.size())*ProgressCounter.TotalWork.getValue()/ProgressCounter.RegisterGroupAndActions.getValue())+ProgressCounter.RegisterDescriptor.getValue());
		IStatus status = SdkDescriptorsRegitsrationHelper.registerSdkDescriptors(this.sdkElement, this.sdkType,subMonitor.split(ProgressCounter.RegisterDescriptor.getValue()));
		// Conditions and actions are registered only when the descriptor registered. Otherwise
		// nothing else is registered and null is returned.
		if (status.isOK()) {
			conditionsGroups.forEach(e -> {
				ConditionsHolder.INSTANCE.registerConditions(this.sdkId, e);
				subMonitor.worked(ProgressCounter.ProcessedUnit.getValue());
			});

			actionsHolders.forEach(e -> {
				SdkActionsHandler.INSTANCE.registerSdkActions(this.sdkId, e);
				subMonitor.worked(ProgressCounter.ProcessedUnit.getValue());
			});
			subMonitor.done();
			return SdkDescriptors.getSdkDescriptor(this.sdkId);
		}
		subMonitor.done();
		return null;
	}

	/**
	 * Subclasses extend this to drop their own per-id records after these three registries.
	 */
	protected void unregisterSdk(String sdkId) {
		ConditionsHolder.INSTANCE.unregisterConditions(sdkId);
		SdkActionsHandler.INSTANCE.unregisterSdkActions(sdkId);
		SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors(sdkId);
	}

	/**
	 * Overridable so a subclass can supply another base path. Every internal use, including the
	 * attribute written back, goes through this method.
	 */
	protected String getSdkBasePath() {
		return this.basePath;
	}

	
	private void createSdkHeader() throws LoadSdkException {

		IStatus status = Status.OK_STATUS;
		// The existence check runs first, and the base path validator runs only if it passed.
		// Either failure becomes a LoadSdkException carrying the error status.
		if(SdkManagementUtils.isSdkExists(sdkId)) {
			status = SdkCoreActivator.getInstance().createError(
					NLS.bind(Messages.SdkValidation_error_sdk_with_name_and_version_exists, this.sdkElement.getAttribute("name"), this.sdkElement.getAttribute("version")));
		}
		
		if (status.isOK())	
			status = new SdkBasePathValidator().validate(sdkElement.getAttribute("basePath"));
		
		if (!status.isOK()) 
			throw new LoadSdkException(status);
		
		this.basePath = sdkElement.getAttribute("basePath");

		if (Objects.nonNull(this.sdkDescriptorPath) && !this.sdkDescriptorPath.isEmpty()) 
			this.sdkElement.setAttribute("descriptorPath", this.sdkDescriptorPath);

		if (this.isSdkLoadedByUser)
			this.sdkElement.setAttribute("isLoadedByUser", Boolean.toString(true));
		
		String sdkName = sdkElement.getAttribute("name");
		String sdkVersion = sdkElement.getAttribute("version");
		// Writes back getSdkBasePath rather than the read attribute, so an overriding subclass's
		// path ends up in the element.
		this.sdkElement.setAttribute("basePath", getSdkBasePath());

		createEnvironment(sdkName, sdkVersion);
		createSdkVariableEnvironment();
	
	}

	private void createEnvironment(String sdkName, String sdkVersion) {
		String envName = SdkEnvironmentUtils.getEnviromnentName(sdkName, sdkVersion);
		SdkEnvironmentUtils.createEnvironment(envName, getSdkBasePath(), sdkName, false, true);
		// getElementsByTagName returns every env descendant, not only direct children, and all of
		// them are removed.
		NodeList envElements = this.sdkElement.getElementsByTagName("env");
		// The list is live, so removing from the end keeps the indexes of the items not yet
		// visited valid.
		for (int i = envElements.getLength() - 1; i >= 0; i--) 
			envElements.item(i).getParentNode().removeChild(envElements.item(i));
		// Exactly one env element remains afterwards, naming the SDK environment and holding the
		// base path.
		Element envElement = this.sdkElement.getOwnerDocument().createElement("env");
		envElement.setAttribute("name", envName);
		envElement.setAttribute("value", getSdkBasePath());
		envElement.setAttribute("isSystem", Boolean.toString(false));
		this.sdkElement.appendChild(envElement);
	}

	private void createSdkVariableEnvironment() {
		Element variablesElement = getVariablesElement();
		if (Objects.nonNull(variablesElement)) {
			// The description attribute, not name, is passed as the SDK name here.
			String sdkName = this.sdkElement.getAttribute("description");
			SdkEnvironmentUtils.createSdkVariableEnvironment(getVariableValues(variablesElement), this.sdkId, sdkName, false, true); 
		}
		
	}

	/**
	 * Returns the first variables element found anywhere below the SDK element, or null when there
	 * is none.
	 */
	private Element getVariablesElement() {
		NodeList variablesNode = this.sdkElement.getElementsByTagName("variables");
		for (int i = 0; i < variablesNode.getLength(); i++) {
			Element element = (Element) variablesNode.item(i);
			if (Objects.nonNull(element))
				return element;
		}
		return null;
	}


	/**
	 * A variable missing either its name or its value is skipped. With a repeated name, the later
	 * value replaces the earlier one in the map.
	 */
	private Map<String, String> getVariableValues(Element variablesElement) {
		Map<String, String> varValues = new HashMap<>();
		NodeList variableNodes = variablesElement.getElementsByTagName("variable");
		for (int i = 0; i < variableNodes.getLength(); i++) {
			Element configElement = (Element) variableNodes.item(i);

			Node nameNode = configElement.getAttributes().getNamedItem("name");
			Node valueNode = configElement.getAttributes().getNamedItem("value");
			String name = Objects.nonNull(nameNode) ? nameNode.getNodeValue() : null;
			String value = Objects.nonNull(valueNode) ? valueNode.getNodeValue() : null; 
			if (Objects.nonNull(name) && Objects.nonNull(value))
				varValues.put(name, value); 
		}
		return varValues;
	}

	private Collection<Element> performResourceTagsConversion(String sdkBasePath, Element toolChainElement) {
		 // Selects the direct children whose tag matches the XML name of any valid resource kind.
		 Collection<Element> resourceElements = getChildElements(toolChainElement ,ResourceSdkKind.validValues().stream().map(ResourceSdkKind::getXmlElementName).collect(Collectors.toSet()).toArray(new String[0]));
		Collection<Element> convertedElements=new ArrayList<>();

		resourceElements.forEach(resourceElement -> {
			VariablesHelper.performSdkVariablesSubstitution(resourceElement, sdkVariables);
			// Each resource element gets variable substitution before the converter builds its
			// replacement elements. The collected result is returned, but the callers here do not
			// use it.
			convertedElements.addAll(AbstractResourceTagsConverter.convertResourceElement(resourceElement, toolChainElement, sdkBasePath));
		});
		return convertedElements;
	}

	/**
	 * Only the first direct env child is substituted; later env children are left as they are.
	 */
	private void parseEnvironment(Element holderElement) {
		getChildElements(holderElement, "env").stream().findFirst().ifPresent(
				envElement -> VariablesHelper.performSdkVariablesSubstitution(envElement, this.sdkVariables));
	}

	private void createRootToolChain() {
		parseEnvironment(this.sdkElement);
		performResourceTagsConversion(this.basePath,this.sdkElement);	
		// The root level has no toolchain, so its conditions and actions are built with a null
		// toolchain id.
		parseToolChainChildElements(this.sdkElement, null);
		parseModules();
	}

	private void createToolChains() {
		for (Element toolChainElement : getChildElements(this.sdkElement, "toolchain")) {
			VariablesHelper.performSdkVariablesSubstitution(toolChainElement, this.sdkVariables);
			performResourceTagsConversion(this.basePath,toolChainElement);	
			// The toolchain id comes from the toolchain element's id attribute.
			parseToolChainChildElements(toolChainElement, toolChainElement.getAttribute("id"));
		}

	}	

	private void parseToolChainChildElements(Element holderElement, String toolChainId) {
		ConditionGroup conditionGroup = parseConditions(holderElement, toolChainId);
		if (Objects.nonNull(conditionGroup)) {
			this.conditionsGroups.add(conditionGroup);
		}
		SdkActionsHolder actionsHolder = parseActions(holderElement, toolChainId);
		if (Objects.nonNull(actionsHolder)) {
			this.actionsHolders.add(actionsHolder);
		}

		parseSymbols(holderElement);
	}

	private void parseSymbols(Element holderElement) {
		getChildElements(holderElement, "symbols").stream()
		.flatMap(symbolsEl -> getChildElements(symbolsEl, "symbol").stream()).forEach(
				symbolElement -> VariablesHelper.performSdkVariablesSubstitution(symbolElement, this.sdkVariables));

	}

	private void parseModules() {
		getChildElements(this.sdkElement, "modules").stream()
		.flatMap(modulesEl -> getChildElements(modulesEl, "module").stream()).forEach(
				moduleElement -> VariablesHelper.performSdkVariablesSubstitution(moduleElement, this.sdkVariables));
	}

	/**
	 * When there is no conditions child, this returns an empty group rather than null, so the
	 * caller still stores a group for this level.
	 */
	private ConditionGroupImpl parseConditions(Element holderElement, String toolChainId) {
		Optional<Element> optional = getChildElements(holderElement, "conditions").stream().findFirst();
		return optional.isPresent() ? new ConditionGroupImpl(optional.get(), this.sdkId, toolChainId) : ConditionGroupImpl.emptyGroup();
	}

	private SdkActionsHolder parseActions(Element holderElement, String toolChainId) {
		Optional<Element> optional = getChildElements(holderElement, "actions").stream().findFirst();
		// Unlike conditions, a missing actions child yields null, and no holder is stored.
		return optional.isPresent() ? new SdkActionsHolderImpl(optional.get(), this.sdkId, toolChainId, sdkVariables) : null;

	}

	/**
	 * Looks only at direct children, matching on node name. Passing no names matches every child
	 * node.
	 */
	private static Collection<Element> getChildElements(Element parentElement, String... childElementNames) {
		Collection<Element> elements = new ArrayList<>();
		List<String> filterNames = Arrays.asList(childElementNames);
		NodeList nodeList = parentElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (filterNames.contains(node.getNodeName()) || filterNames.isEmpty()) {
				elements.add(Element.class.cast(node));
			}
		}
		return elements;
	}

}
