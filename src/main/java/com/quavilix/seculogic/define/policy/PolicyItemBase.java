/*
 * Base type for policy items. It holds the base, group and type that name a policy master, builds
 * the ";"-joined master ID from them and writes them to a stream. It also supplies a default XML
 * row, name check and item list that subclasses override.
 */
package com.quavilix.seculogic.define.policy;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.CommonByteArrayOutput;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

public class PolicyItemBase {

	static Logger logger = Logger.getLogger(PolicyItemBase.class);

	public String policyBase = null;
	public String policyGroup = null;
	public String policyType = null;
	public String description = null;

	public boolean equalPolicyBase(PolicyItemBase policyMasterBase) {
		// Two items share a master when their joined base;group;type strings are equal.
		return getMasterId().equals(policyMasterBase.getMasterId());
	}

	
	public void setBase(PolicyItemBase base)
	{
		// Copies only the three identifying fields; description is left as it is.
		this.policyBase = base.policyBase;
		this.policyGroup = base.policyGroup;
		this.policyType = base.policyType;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(policyBase);
		sb.append(", ").append(policyGroup);
		sb.append(", ").append(policyType);
		return sb.toString();
	}

	public void appendBase(CommonByteArrayOutput cbao) throws IOException {
		// Subclasses write these three texts first, as PolicyApply does, so they lead the stream.
		cbao.writeText(policyBase);
		cbao.writeText(policyGroup);
		cbao.writeText(policyType);
	}

	public String getMasterId() {
		return String.join(";", policyBase, policyGroup, policyType);
	}

	/*
	 * 기본 구현은 빈 행을 돌려준다.
	 */
	public GridRowXML toXML(int inx, String select) {
		GridRowXML row = new GridRowXML();

		return row;
	}

	public boolean isContain(String name) {
		// The name must equal "base;group;type" exactly, and any null field takes part as "null".
		String contain = String.join(";", policyBase, policyGroup, policyType);
		return Objects.equals(contain, name);
	}

	/**
	 * 이벤트 키가 policyBase;policyGroup;policyType 과 같은지 확인한다.
	 * @param name
	 * @return
	 */
	public boolean isContainEventKey(String name) {
		String contain = String.join(";", policyBase, policyGroup, policyType);
		return Objects.equals(contain, name);
	}

	public List<PolicySetItem> toList() {
		// The default item list is empty and cannot be modified.
		return Collections.emptyList();
	}
}
