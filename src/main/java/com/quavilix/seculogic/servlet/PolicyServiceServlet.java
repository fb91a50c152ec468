/*
 * Exposes JAX-RS POST endpoints under /policy that turn JSON request objects into policy objects
 * and pass them to the policy DAOs, plus one that reloads PolicyManager. Most endpoints take their
 * action from a path segment. The confirm, search and dep actions only query, and they answer with
 * a conflicting id or name, or with "ok" or "NO"; the write actions return an empty 200. Lookups
 * split an id on ";" into a list before filtering. An unrecognised action falls through its switch
 * and still returns 200 without doing anything.
 */
package com.quavilix.seculogic.servlet;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.dao.policy.PolicyApplyDAO;
import com.quavilix.seculogic.db.dao.policy.PolicyRuleDAO;
import com.quavilix.seculogic.db.dao.policy.PolicySetDAO;
import com.quavilix.seculogic.db.dao.policy.PolicySetItemDAO;
import com.quavilix.seculogic.define.policy.PolicyApply;
import com.quavilix.seculogic.define.policy.PolicyRule;
import com.quavilix.seculogic.define.policy.PolicySet;
import com.quavilix.seculogic.define.policy.PolicySetItem;
import com.quavilix.seculogic.manager.PolicyManager;
import com.quavilix.servlet.model.mapper.policy.PolicyApplyRuleEditItem_Act;
import com.quavilix.servlet.model.mapper.policy.PolicyApplyRuleItem_Act;
import com.quavilix.servlet.model.mapper.policy.PolicyRuleItem_Act;
import com.quavilix.servlet.model.mapper.policy.PolicySetDelete_Act;
import com.quavilix.servlet.model.mapper.policy.PolicySetDuplication_Act;
import com.quavilix.servlet.model.mapper.policy.PolicySetItem_Act;
import com.quavilix.servlet.model.mapper.policy.PolicySetRowItem_Act;
import com.quavilix.servlet.model.mapper.policy.PolicySetRowList_Act;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PolicyService Class
 * <p>
 * 서버-클라이언트간 정책 초기화 모듈
 * <p>
 * 중복 체크 모듈
 */
@Path("/policy")
public class PolicyServiceServlet extends HttpServlet {

    private static Log S_logger = LogFactory.getLog(PolicyServiceServlet.class);


    @Path("/manager/reload")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response reload() {
        // Takes no request body; it answers "ok" once reload returns.
        PolicyManager.reload();
        return Response.ok().entity("ok").build();
    }

    @Path("/apply/rule/edit")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response editPolicyApplyRuleSet(PolicyApplyRuleEditItem_Act vo, @Context HttpServletRequest httpReq) {

        PolicyApply policyApplyTar = vo.toTarget();
        PolicyApply policyApplySrc = vo.toSource();
        S_logger.info(",target => " + policyApplyTar.getPolicyApplyId());
        S_logger.info(",source => " + policyApplySrc.getPolicyApplyId());
        // The DAO gets the source object first and the target second.
        PolicyApplyDAO.edit(policyApplySrc, policyApplyTar);

        return Response.ok("ok").build();
    }

    @Path("/apply/rule/set/{action}")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response crudApplyPolicyRuleSet(@PathParam(value = "action") String action,
                                           PolicyApplyRuleItem_Act vo,
                                           @Context HttpServletRequest httpReq) {
        PolicyApply actionItem = vo.toApplyItem();

        // Actions are matched exactly, so "Add" does nothing.
        switch (action) {
            case "confirm":

                // Loads the apply entries for the ";"-split master ids and answers with the id of
                // the first one that contains the requested apply id, or "ok" when none does.
                Optional<PolicyApply> dup = PolicyApplyDAO.filter(StringUtil.getStringsToArrayList(actionItem.getMasterId(), ";")).stream()
                        .filter(item -> item.isContain(actionItem.getPolicyApplyId()))
                        .findFirst();

                if (dup.isPresent()) {
                    return Response
                            .ok()
                            .entity(dup.get().getPolicyApplyId())
                            .build();
                }
                return Response
                        .ok()
                        .entity("ok")
                        .build();
            // add and delete break out to the empty 200 below, with no body confirming the write.
            case "add":
                PolicyApplyDAO.insert(actionItem);
                break;
            case "delete":
                PolicyApplyDAO.delete(actionItem);
                break;
        }
        return Response.ok().build();
    }

    @Path("/rule/set/{action}")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response crudPolicyRuleSet(@PathParam(value = "action") String action,
                                      PolicyRuleItem_Act vo,
                                      @Context HttpServletRequest httpReq) {

        PolicyRule rule = vo.toRuleItem();
        // Logged before the action is known, so every call logs the rule id.
        S_logger.info(rule.getPolicyRuleId());
        switch (action) {

            case "confirm":

                // Answers with the key of the first rule under the master ids that contains this
                // rule id, or "ok" when none does.
                Optional<PolicyRule> dup = PolicyRuleDAO.filter(StringUtil.getStringsToArrayList(rule.getMasterId(), ";")).stream()
                        .filter(item -> item.isContain(rule.getPolicyRuleId()))
                        .findFirst();

                if (dup.isPresent()) {
                    return Response
                            .ok()
                            .entity(dup.get().getKey())
                            .build();
                }
                return Response
                        .ok()
                        .entity("ok")
                        .build();

            case "modify":
                // modify and delete build a fresh object with toRuleItem, while add reuses rule.
                PolicyRuleDAO.edit(vo.toRuleItem());
                break;
            case "add":
                PolicyRuleDAO.insert(rule);
                break;
            case "delete":
                PolicyRuleDAO.delete(vo.toRuleItem());
                break;
            case "dep":
                // Answers with the getPolicyApplyId0 value of the first apply entry that
                // references the rule id, or "NO" when there is none.
                Optional<PolicyApply> dep = PolicyApplyDAO.filterByRule(StringUtil.getStringsToArrayList(rule.getPolicyRuleId(), ";")).stream()
                        .findFirst();

                if (dep.isPresent()) {
                    return Response
                            .ok()
                            .entity(dep.get().getPolicyApplyId0())
                            .build();
                }
                return Response
                        .ok()
                        .entity("NO")
                        .build();
        }
        return Response.ok().build();
    }

    @Path("/set/row/save")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response savePolicySetRowItems(PolicySetRowList_Act vo,
                                          @Context HttpServletRequest httpReq) {

        // Every row in the request is converted and sent in one update call; an empty list still
        // reaches update.
        PolicySetItemDAO.update(vo.getRow().stream()
                .map(item -> item.toPolicySetRow())
                .collect(Collectors.toList()));

        return Response.ok().build();

    }

    @Path("/set/row/{action}")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response curdPolicySetRow(@PathParam(value = "action") String action,
                                     PolicySetRowItem_Act vo,
                                     @Context HttpServletRequest httpReq) {

        PolicySetItem policySetItem = vo.toPolicySetRow();

        // Only edit and delete act; any other action returns 200 with no change.
        switch (action) {
            case "edit":
                PolicySetItemDAO.edit(policySetItem);
                break;

            case "delete":
                PolicySetItemDAO.deleteRow(policySetItem);
                break;
        }

        return Response.ok().build();
    }

    @Path("/set/name/{action}")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response addPolicySet(@PathParam(value = "action") String action,
                                 PolicySetItem_Act vo,
                                 @Context HttpServletRequest httpReq) {

        S_logger.info(action + "," + vo);

        PolicySetDAO.insert(vo.toPolicySet());

        return Response.ok().entity("ok").build();
    }

    @Path("/set/duplication")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response dupPolicySet(PolicySetDuplication_Act vo,
                                 @Context HttpServletRequest httpReq) {

        // A probe built from the source name, base, group and type; its master id selects the
        // candidates, and equalPolicySet picks the sets to copy.
        PolicySet dup = new PolicySet();

        dup.policySetName = vo.getSourceName();
        dup.policyBase = vo.getBase();
        dup.policyGroup = vo.getGroup();
        dup.policyType = vo.getType();

        PolicySetDAO.filter(StringUtil.getStringsToArrayList(dup.getMasterId(), ";")).stream()
                .filter(item -> item.equalPolicySet(dup))
                .forEach(set -> {
                    // Each matching loaded set is renamed to the target name, stamped with the
                    // current time and marked non-default before it is inserted.
                    set.policySetName = vo.getTargetName();
                    set.registrationTime = System.currentTimeMillis();
                    set.isDefault = false;
                    PolicySetDAO.insert(set);
                });

        // Items are looked up by the probe's policy set id and each one is inserted again under
        // the target name with a fresh time; a source with no items copies none.
        PolicySetItemDAO.filter(StringUtil.getStringsToArrayList(dup.getPolicySetId(), ";")).stream()
                .forEach(setItem -> {
                    setItem.policySetName = vo.getTargetName();
                    setItem.registrationTime = System.currentTimeMillis();
                    PolicySetItemDAO.insert(setItem);
                });

        // Unlike the other endpoints, this one returns a map with a single response entry set to
        // "OK".
        Map<String, String> res = new HashMap<>();
        res.put("response", "OK");

        return Response.ok().entity(res).build();
    }

    @Path("/set/delete/{action}")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response delPolicySet(@PathParam(value = "action") String action,
                                 PolicySetDelete_Act vo,
                                 @Context HttpServletRequest httpReq) {

        switch (action) {

            case "search":
                // search only reports the name of the first rule that uses any of the given set
                // ids, or "NO"; it deletes nothing.
                Optional<PolicyRule> usedRule = PolicyRuleDAO.filterBySetName(StringUtil.getStringsToArrayList(vo.getId(), ";")).stream()
                        .findFirst();

                if (usedRule.isPresent()) {
                    return Response.ok().entity(usedRule.get().policyRuleName).build();
                }
                return Response.ok().entity("NO").build();

            case "confirm":
                // confirm deletes without repeating the search check.
                PolicySetDAO.delete(vo.toPolicySet());
                break;
        }
        return Response.ok().entity("ok").build();
    }
}
