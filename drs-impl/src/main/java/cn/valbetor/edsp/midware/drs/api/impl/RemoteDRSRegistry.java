/*
 * Turns each DRS registry call into a request map sent through the remote service component, then
 * reads one entry of the response. The typed wrappers each pass a label of the form category,
 * "-->", process code to one of four core methods: single or batch, each with or without a
 * caller-supplied dcn. The core methods check their arguments, build a fresh DRSDataArea whose sys
 * part carries opera and prcscd and whose input carries type, id or ids, and dcn when given, and
 * then call syncCall. The only state shared across calls is remoteRpc, which must be set by the
 * constructor or the setter before any method runs.
 */
package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.midware.base.utils.StringUtils;
import cn.valbetor.edsp.midware.drs.api.impl.api.IRemoteServiceComponent;
import cn.valbetor.edsp.midware.drs.api.server.IDRSRegistry;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.DRSParameterException;
import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;

import java.util.Map;

/**
 * drs侧注册服务端远程调用实现
 * <p>
 * <br>类功能描述 Ecif侧注册服务端远程调用实现
 * <p>
 * <br>使用场景描述 表服务端远程调用
 */
public class RemoteDRSRegistry implements IDRSRegistry {

    /**
     * Transport used by all four core methods; swapping it through the setter changes where every
     * later request goes.
     */
    private IRemoteServiceComponent remoteRpc;

    public RemoteDRSRegistry(IRemoteServiceComponent remoteRpc) {
        this.remoteRpc = remoteRpc;
    }

    public IRemoteServiceComponent getRemoteRpc() {
        return remoteRpc;
    }

    public void setRemoteRpc(IRemoteServiceComponent remoteRpc) {
        this.remoteRpc = remoteRpc;
    }

    /**
     * The label is split on "-->", so "Ecif-->IDRSRegistry.registryDCNByECIF" sends input type
     * "Ecif" and sys prcscd "IDRSRegistry.registryDCNByECIF".
     */
    @Override
    public String registryDCNByECIF(String ecif) throws DRSException {
        return registryDCN("Ecif-->IDRSRegistry.registryDCNByECIF", ecif);
    }

    @Override
    public String registryDCNByIDCard(String idCard) throws DRSException {
        return registryDCN("IDCard-->IDRSRegistry.registryDCNByIDCard", idCard);
    }

    @Override
    public String registryDCNByMobile(String mobile) throws DRSException {
        return registryDCN("Mobile-->IDRSRegistry.registryDCNByMobile", mobile);
    }

    @Override
    public String registryDCNByBankAccount(String bankAccount)
            throws DRSException {
        return registryDCN(
                "BankAccount-->IDRSRegistry.registryDCNByBankAccount",
                bankAccount);
    }

    @Override
    public String registryDCNByBankCard(String bankCard) throws DRSException {
        return registryDCN("BankCard-->IDRSRegistry.registryDCNByBankCard",
                bankCard);
    }

    /**
     * These overloads also pass a caller-chosen dcn, which routes them to the three-argument
     * registryDCN; that method returns the response's "result" entry instead of "dcn".
     */
    @Override
    public String registryDCNByECIF(String ecif, String dcn)
            throws DRSException {
        return registryDCN("Ecif-->IDRSRegistry.registryDCNByECIF", ecif, dcn);
    }

    @Override
    public String registryDCNByIDCard(String idCard, String dcn)
            throws DRSException {
        return registryDCN("IDCard-->IDRSRegistry.registryDCNByIDCard", idCard,
                dcn);
    }

    @Override
    public String registryDCNByMobile(String mobile, String dcn)
            throws DRSException {
        return registryDCN("Mobile-->IDRSRegistry.registryDCNByMobile", mobile,
                dcn);
    }

    @Override
    public String registryDCNByBankAccount(String bankAccount, String dcn)
            throws DRSException {
        return registryDCN(
                "BankAccount-->IDRSRegistry.registryDCNByBankAccount",
                bankAccount, dcn);
    }

    @Override
    public String registryDCNByBankCard(String bankCard, String dcn)
            throws DRSException {
        return registryDCN("BankCard-->IDRSRegistry.registryDCNByBankCard",
                bankCard, dcn);
    }

    /**
     * Batch wrappers send the whole id array in one request rather than one call per id, and get
     * back the map stored under "dcns".
     */
    @Override
    public Map<String, String> batchRegistryDCNByECIF(String[] ecifs)
            throws DRSException {
        return batchRegistryDCN(
                "Ecif-->IDRSRegistry.batchRegistryDCNByECIF", ecifs);
    }

    @Override
    public Map<String, String> batchRegistryDCNByIDCard(String[] idCards)
            throws DRSException {
        return batchRegistryDCN(
                "IDCard-->IDRSRegistry.batchRegistryDCNByIDCard", idCards);
    }

    @Override
    public Map<String, String> batchRegistryDCNByMobile(String[] mobiles)
            throws DRSException {
        return batchRegistryDCN(
                "Mobile-->IDRSRegistry.batchRegistryDCNByMobile", mobiles);
    }

    @Override
    public Map<String, String> batchRegistryDCNByBankAccount(
            String[] bankAccounts) throws DRSException {
        return batchRegistryDCN(
                "BankAccount-->IDRSRegistry.batchRegistryDCNByBankAccount",
                bankAccounts);
    }

    @Override
    public Map<String, String> batchRegistryDCNByBankCard(String[] bankCards)
            throws DRSException {
        return batchRegistryDCN(
                "BankCard-->IDRSRegistry.batchRegistryDCNByBankCard", bankCards);
    }

    /**
     * A single dcn value travels with the whole ids array in the same request.
     */
    @Override
    public Map<String, String> batchRegistryDCNByECIF(String[] ecifs,
            String dcn) throws DRSException {
        return batchRegistryDCN(
                "Ecif-->IDRSRegistry.batchRegistryDCNByECIF", ecifs, dcn);
    }

    @Override
    public Map<String, String> batchRegistryDCNByIDCard(String[] idCards,
            String dcn) throws DRSException {
        return batchRegistryDCN(
                "IDCard-->IDRSRegistry.batchRegistryDCNByIDCard", idCards, dcn);
    }

    @Override
    public Map<String, String> batchRegistryDCNByMobile(String[] mobiles,
            String dcn) throws DRSException {
        return batchRegistryDCN(
                "Mobile-->IDRSRegistry.batchRegistryDCNByMobile", mobiles, dcn);
    }

    @Override
    public Map<String, String> batchRegistryDCNByBankAccount(
            String[] bankAccounts, String dcn) throws DRSException {
        return batchRegistryDCN(
                "BankAccount-->IDRSRegistry.batchRegistryDCNByBankAccount",
                bankAccounts, dcn);
    }

    @Override
    public Map<String, String> batchRegistryDCNByBankCard(String[] bankCards,
            String dcn) throws DRSException {
        return batchRegistryDCN(
                "BankCard-->IDRSRegistry.batchRegistryDCNByBankCard",
                bankCards, dcn);
    }

    /**
     * A label without "-->" is kept whole as the type and gets the fixed prcscd
     * IDRSRegistry.registryDCN.
     */
    @Override
    public String registryDCN(String type, String id)
            throws DRSException {
        // Checking both arguments first means an invalid call fails with DRSParameterException
        // before any request is built or sent.
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(id)) {
            throw new DRSParameterException(
                    "registryDCN方法参数不能为空！");
        }
        // A new area per call keeps requests independent; nothing from an earlier call leaks into
        // this one.
        DRSDataArea request = DRSDataArea.buildWithEmpty();

        // 组装系统头
        request.getSys().put("opera", "IDRSRegistry");
        // The part before "-->" becomes the business type and the part after becomes the process
        // code in the system header.
        if (type.contains("-->")) {
            String[] arr = type.split("-->");
            request.getSys().put("prcscd", arr[1]);
            request.getInput().put("type", arr[0]);
        } else {
            request.getSys().put("prcscd", "IDRSRegistry.registryDCN");
            request.getInput().put("type", type);
        }

        // 组装交易数据
        request.getInput().put("id", id);
        // Catching Throwable turns every failure into a DRSException built from the caught
        // throwable, including the DRSException syncCall raises for status F and a missing "dcn"
        // entry that fails on toString.
        try {
            DRSDataArea response = this.remoteRpc.syncCall(request.getMap());
            // toString returns the dcn as text whatever object type the parsed response holds.
            return response.getOutput().get("dcn").toString();
        } catch (Throwable e) {
            throw new DRSException(e);
        }
    }

    /**
     * Same request shape as the two-argument form, plus dcn in the input; the reply is read from
     * "result".
     */
    @Override
    public String registryDCN(String type, String id, String dcn) throws DRSException {
        // dcn is required here as well, so all three values are checked before anything is sent.
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(id) || StringUtils.isEmpty(dcn)) {
            throw new DRSParameterException(
                    "registryDCN方法参数不能为空！");
        }
        DRSDataArea request = DRSDataArea.buildWithEmpty();
        // 组装系统头
        request.getSys().put("opera", "IDRSRegistry");
        if (type.contains("-->")) {
            String[] arr = type.split("-->");
            request.getSys().put("prcscd", arr[1]);
            request.getInput().put("type", arr[0]);
        } else {
            request.getSys().put("prcscd", "IDRSRegistry.registryDCN");
            request.getInput().put("type", type);
        }

        // 组装交易数据
        request.getInput().put("id", id);
        // dcn sits next to id in the input part, so the remote side receives both in one request.
        request.getInput().put("dcn", dcn);
        try {
            DRSDataArea response = this.remoteRpc.syncCall(request.getMap());
            // The "result" entry is converted with toString; its absence fails here and is
            // rewrapped below.
            return response.getOutput().get("result").toString();
        } catch (Throwable e) {
            throw new DRSException(e);
        }
    }

    /**
     * Checks run in two passes: the type and array first, then every element, before any request
     * exists.
     */
    @Override
    public Map<String, String> batchRegistryDCN(String type, String[] ids)
            throws DRSException {
        if (StringUtils.isEmpty(type) || ids == null || ids.length == 0) {
            throw new DRSParameterException(
                    "batchRegistryDCN方法参数不能为空！");
        }
        // One empty id rejects the entire batch, so no partial request is ever sent.
        for (String id : ids) {
            if (StringUtils.isEmpty(id)) {
                throw new DRSParameterException(
                        "客户信息id不能为空字符串！");
            }
        }
        DRSDataArea request = DRSDataArea.buildWithEmpty();

        // 组装系统头
        request.getSys().put("opera", "IDRSRegistry");
        if (type.contains("-->")) {
            String[] arr = type.split("-->");
            request.getSys().put("prcscd", arr[1]);
            request.getInput().put("type", arr[0]);
        } else {
            // The fallback process code differs from the single form:
            // IDRSRegistry.batchRegistryDCN.
            request.getSys().put("prcscd", "IDRSRegistry.batchRegistryDCN");
            request.getInput().put("type", type);
        }

        // 组装交易数据
        request.getInput().put("ids", ids);
        try {
            DRSDataArea response = this.remoteRpc.syncCall(request.getMap());
            // The cast is unchecked, so the key and value types are not verified here; a value
            // that is not a Map raises ClassCastException, which is caught and rewrapped.
            return (Map<String, String>) response.getOutput().get("dcns");
        } catch (Throwable e) {
            throw new DRSException(e);
        }
    }

    /**
     * Batch form with a fixed dcn; validation and header rules match the batch method above, with
     * dcn also required.
     */
    @Override
    public Map<String, String> batchRegistryDCN(String type, String[] ids, String dcn) throws DRSException {
        if (StringUtils.isEmpty(type) || ids == null || ids.length == 0 || StringUtils.isEmpty(dcn)) {
            throw new DRSParameterException(
                    "batchRegistryDCN方法参数不能为空！");
        }

        // As in the other batch method, every id must be non-empty before anything is sent.
        for (String id : ids) {
            if (StringUtils.isEmpty(id)) {
                throw new DRSParameterException(
                        "客户信息id不能为空字符串！");
            }
        }
        DRSDataArea request = DRSDataArea.buildWithEmpty();
        // 组装系统头
        request.getSys().put("opera", "IDRSRegistry");
        if (type.contains("-->")) {
            String[] arr = type.split("-->");
            request.getSys().put("prcscd", arr[1]);
            request.getInput().put("type", arr[0]);
        } else {
            request.getSys().put("prcscd", "IDRSRegistry.batchRegistryDCN");
            request.getInput().put("type", type);
        }

        // 组装交易数据
        request.getInput().put("ids", ids);
        // The one dcn value is added next to the full ids array.
        request.getInput().put("dcn", dcn);
        try {
            DRSDataArea response = this.remoteRpc.syncCall(request.getMap());
            // The response is read from "dcns" with the same unchecked cast as the batch method
            // above.
            return (Map<String, String>) response.getOutput().get("dcns");
        } catch (Throwable e) {
            throw new DRSException(e);
        }
    }

}
