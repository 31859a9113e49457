/*
 * Fronts a distributed-reference service with one client object whose public methods each forward
 * to one of seven service interfaces: query, registry, destroy, change, manage, maintain and
 * monitor. The registry, destroy and change methods and the per-identifier query methods write a
 * debug line before delegating; the generic query methods and all manage, maintain and monitor
 * methods forward at once. Results and DRSException pass through unchanged. The seven fields are
 * the only instance state, filled by init or by the individual setters. They must be set before
 * any call that uses them, because no method checks for null.
 */
package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.midware.drs.api.server.IDRSChange;
import cn.valbetor.edsp.midware.drs.api.server.IDRSClient;
import cn.valbetor.edsp.midware.drs.api.server.IDRSDestroy;
import cn.valbetor.edsp.midware.drs.api.server.IDRSMaintain;
import cn.valbetor.edsp.midware.drs.api.server.IDRSManage;
import cn.valbetor.edsp.midware.drs.api.server.IDRSMonitor;
import cn.valbetor.edsp.midware.drs.api.server.IDRSQuery;
import cn.valbetor.edsp.midware.drs.api.server.IDRSRegistry;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.model.DCN;
import cn.valbetor.edsp.midware.drs.common.model.NodeRole;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public abstract class AbstractDRSClient implements IDRSClient {
    /**
     * One static logger shared by every instance and subclass. The message strings below are
     * concatenated before each debug call whatever the level, and are written only if the system
     * logger has debug enabled.
     */
    private static Logger logger = LogUtils.getSysLogger();

    /**
     * Protected so subclasses can reach the services directly. Each field stays null until init or
     * its setter runs, and any forwarding method that reaches a null field throws
     * NullPointerException.
     */
    protected IDRSQuery queryService;
    protected IDRSRegistry registryService;
    protected IDRSDestroy destroyService;
    protected IDRSChange changeService;
    protected IDRSManage manageService;
    protected IDRSMaintain maintainService;
    protected IDRSMonitor monitorService;

    /**
     * Single-key lookup: it logs the key, then returns whatever DCN string the query service
     * answers. Null or empty keys are not checked here, so the service decides those cases; the
     * next four lookups follow the same pattern.
     */
    public String queryDCNByECIF(String ecif) throws DRSException {
        logger.debug("Ecif=" + ecif);
        return queryService.queryDCNByECIF(ecif);
    }

    public String queryDCNByIDCard(String idCard) throws DRSException {
        logger.debug("IDCard=" + idCard);
        return queryService.queryDCNByIDCard(idCard);
    }

    public String queryDCNByMobile(String mobile) throws DRSException {
        logger.debug("Mobile=" + mobile);
        return queryService.queryDCNByMobile(mobile);
    }

    public String queryDCNByBankAccount(String bankAccount) throws DRSException {
        logger.debug("BankAccount=" + bankAccount);
        return queryService.queryDCNByBankAccount(bankAccount);
    }

    public String queryDCNByBankCard(String bankCard) throws DRSException {
        logger.debug("BankCard=" + bankCard);
        return queryService.queryDCNByBankCard(bankCard);
    }

    /**
     * Batch lookups pass the whole array to the service in one call and return its map unchanged.
     * Concatenating an array uses Object.toString, so the log shows the array type and an identity
     * hash rather than the keys.
     */
    public Map<String, String> batchQueryDCNByECIF(String[] ecifs) throws DRSException {
        logger.debug("Ecif=" + ecifs);
        return queryService.batchQueryDCNByECIF(ecifs);
    }

    public Map<String, String> batchQueryDCNByIDCard(String[] idCards) throws DRSException {
        logger.debug("IDCard=" + idCards);
        return queryService.batchQueryDCNByIDCard(idCards);
    }

    public Map<String, String> batchQueryDCNByMobile(String[] mobiles) throws DRSException {
        logger.debug("Mobile=" + mobiles);
        return queryService.batchQueryDCNByMobile(mobiles);
    }

    public Map<String, String> batchQueryDCNByBankAccount(String[] bankAccounts) throws DRSException {
        logger.debug("BankAccount+" + bankAccounts);
        return queryService.batchQueryDCNByBankAccount(bankAccounts);
    }

    public Map<String, String> batchQueryDCNByBankCard(String[] bankCards) throws DRSException {
        logger.debug("BankCard+" + bankCards);
        return queryService.batchQueryDCNByBankCard(bankCards);
    }

    /**
     * Generic form that takes the identifier kind as a string and writes no log line. Interpreting
     * type, including an unknown value, is left to the query service.
     */
    public String queryDCN(String type, String id) throws DRSException {
        return queryService.queryDCN(type, id);
    }

    public Map<String, String> batchQueryDCN(String type, String[] ids) throws DRSException {
        return queryService.batchQueryDCN(type, ids);
    }

    /**
     * Registration without a DCN passes only the identifier, so whatever DCN is returned comes
     * from the registry service alone.
     */
    public String registryDCNByECIF(String ecif) throws DRSException {
        logger.debug("Ecif:" + ecif);
        return registryService.registryDCNByECIF(ecif);
    }

    public String registryDCNByIDCard(String idCard) throws DRSException {
        logger.debug("IDCard:" + idCard);
        return registryService.registryDCNByIDCard(idCard);
    }

    public String registryDCNByMobile(String mobile) throws DRSException {
        logger.debug("Mobile:" + mobile);
        return registryService.registryDCNByMobile(mobile);
    }

    public String registryDCNByBankAccount(String bankAccount) throws DRSException {
        logger.debug("BankAccount:" + bankAccount);
        return registryService.registryDCNByBankAccount(bankAccount);
    }

    public String registryDCNByBankCard(String bankCard) throws DRSException {
        logger.debug("BankCard:" + bankCard);
        return registryService.registryDCNByBankCard(bankCard);
    }

    /**
     * Overload that also forwards a caller-given dcn. The log joins both values; for example, ecif
     * A1 and dcn D2 give "Ecif:A1--->dcn:D2".
     */
    public String registryDCNByECIF(String ecif, String dcn) throws DRSException {
        logger.debug("Ecif:" + ecif + "--->dcn:" + dcn);
        return registryService.registryDCNByECIF(ecif, dcn);
    }

    public String registryDCNByIDCard(String idCard, String dcn) throws DRSException {
        logger.debug("IDCard:" + idCard + "--->dcn:" + dcn);
        return registryService.registryDCNByIDCard(idCard, dcn);
    }

    public String registryDCNByMobile(String mobile, String dcn) throws DRSException {
        logger.debug("Mobile:" + mobile + "--->dcn:" + dcn);
        return registryService.registryDCNByMobile(mobile, dcn);
    }

    public String registryDCNByBankAccount(String bankAccount, String dcn) throws DRSException {
        logger.debug("BankAccount:" + bankAccount + "--->dcn:" + dcn);
        return registryService.registryDCNByBankAccount(bankAccount, dcn);
    }

    public String registryDCNByBankCard(String bankCard, String dcn) throws DRSException {
        logger.debug("BankCard:" + bankCard + "--->dcn:" + dcn);
        return registryService.registryDCNByBankCard(bankCard, dcn);
    }

    /**
     * Batch registration without a DCN. As with batch queries, the array is logged by identity and
     * the service's map is returned untouched.
     */
    public Map<String, String> batchRegistryDCNByECIF(String[] ecifs) throws DRSException {
        logger.debug("Ecif:" + ecifs);
        return registryService.batchRegistryDCNByECIF(ecifs);
    }

    public Map<String, String> batchRegistryDCNByIDCard(String[] idCards) throws DRSException {
        logger.debug("IDCard:" + idCards);
        return registryService.batchRegistryDCNByIDCard(idCards);
    }

    public Map<String, String> batchRegistryDCNByMobile(String[] mobiles) throws DRSException {
        logger.debug("Mobile:" + mobiles);
        return registryService.batchRegistryDCNByMobile(mobiles);
    }

    public Map<String, String> batchRegistryDCNByBankAccount(String[] bankAccounts) throws DRSException {
        logger.debug("BankAccount:" + bankAccounts);
        return registryService.batchRegistryDCNByBankAccount(bankAccounts);
    }

    public Map<String, String> batchRegistryDCNByBankCard(String[] bankCards) throws DRSException {
        logger.debug("BankCard:" + bankCards);
        return registryService.batchRegistryDCNByBankCard(bankCards);
    }

    /**
     * Batch registration to one given dcn: the same dcn goes with the whole array in a single
     * service call.
     */
    public Map<String, String> batchRegistryDCNByECIF(String[] ecifs, String dcn) throws DRSException {
        logger.debug("Ecif:" + ecifs + "---->dcn:" + dcn);
        return registryService.batchRegistryDCNByECIF(ecifs, dcn);
    }

    public Map<String, String> batchRegistryDCNByIDCard(String[] idCards, String dcn) throws DRSException {
        logger.debug("IDCard:" + idCards + "---->dcn:" + dcn);
        return registryService.batchRegistryDCNByIDCard(idCards, dcn);
    }

    public Map<String, String> batchRegistryDCNByMobile(String[] mobiles, String dcn) throws DRSException {
        logger.debug("Mobile:" + mobiles + "---->dcn:" + dcn);
        return registryService.batchRegistryDCNByMobile(mobiles, dcn);
    }

    public Map<String, String> batchRegistryDCNByBankAccount(String[] bankAccounts, String dcn) throws DRSException {
        logger.debug("BankAccount:" + bankAccounts + "---->dcn:" + dcn);
        return registryService.batchRegistryDCNByBankAccount(bankAccounts, dcn);
    }

    public Map<String, String> batchRegistryDCNByBankCard(String[] bankCards, String dcn) throws DRSException {
        logger.debug("BankCard:" + bankCards + "---->dcn:" + dcn);
        return registryService.batchRegistryDCNByBankCard(bankCards, dcn);
    }

    /**
     * Unlike queryDCN, this type-keyed form logs. Type T and id A1 give "T:A1".
     */
    public String registryDCN(String type, String id) throws DRSException {
        logger.debug(type + ":" + id);
        return registryService.registryDCN(type, id);
    }

    public String registryDCN(String type, String id, String dcn) throws DRSException {
        logger.debug(type + ":" + id + "------>dcn:" + dcn);
        return registryService.registryDCN(type, id, dcn);
    }

    /**
     * The batch type-keyed overloads differ only by the optional dcn, mirroring the single-id pair
     * above.
     */
    public Map<String, String> batchRegistryDCN(String type, String[] ids) throws DRSException {
        logger.debug(type + ":" + ids);
        return registryService.batchRegistryDCN(type, ids);
    }

    public Map<String, String> batchRegistryDCN(String type, String[] ids, String dcn) throws DRSException {
        logger.debug(type + ":" + ids + "----->dcn:" + dcn);
        return registryService.batchRegistryDCN(type, ids, dcn);
    }

    /**
     * Destroy calls pass only the identifier and take no dcn argument, so the destroy service
     * works from the identifier alone.
     */
    public String destroyDCNByECIF(String ecif) throws DRSException {
        logger.debug("Ecif:" + ecif);
        return destroyService.destroyDCNByECIF(ecif);
    }

    public String destroyDCNByIDCard(String idCard) throws DRSException {
        logger.debug("IDCard:" + idCard);
        return destroyService.destroyDCNByIDCard(idCard);
    }

    public String destroyDCNByMobile(String mobile) throws DRSException {
        logger.debug("Mobile:" + mobile);
        return destroyService.destroyDCNByMobile(mobile);
    }

    public String destroyDCNByBankAccount(String bankAccount) throws DRSException {
        logger.debug("BankAccount:" + bankAccount);
        return destroyService.destroyDCNByBankAccount(bankAccount);
    }

    public String destroyDCNByBankCard(String bankCard) throws DRSException {
        logger.debug("BankCard:" + bankCard);
        return destroyService.destroyDCNByBankCard(bankCard);
    }

    /**
     * Batch destroy forwards the array in one call. Whatever per-key outcome exists is carried in
     * the map the destroy service returns.
     */
    public Map<String, String> batchDestroyDCNByECIF(String[] ecifs) throws DRSException {
        logger.debug("Ecif:" + ecifs);
        return destroyService.batchDestroyDCNByECIF(ecifs);
    }

    public Map<String, String> batchDestroyDCNByIDCard(String[] idCards) throws DRSException {
        logger.debug("IDCard:"+idCards);
        return destroyService.batchDestroyDCNByIDCard(idCards);
    }

    public Map<String, String> batchDestroyDCNByMobile(String[] mobiles) throws DRSException {
        logger.debug("Mobile:"+mobiles);
        return destroyService.batchDestroyDCNByMobile(mobiles);
    }

    public Map<String, String> batchDestroyDCNByBankAccount(String[] bankAccounts) throws DRSException {
        logger.debug("BankAccount:"+bankAccounts);
        return destroyService.batchDestroyDCNByBankAccount(bankAccounts);
    }

    public Map<String, String> batchDestroyDCNByBankCard(String[] bankCards) throws DRSException {
        logger.debug("BankCard:"+bankCards);
        return destroyService.batchDestroyDCNByBankCard(bankCards);
    }

    public String destroyDCN(String type, String id) throws DRSException {
        logger.debug(type + ":" + id);
        return destroyService.destroyDCN(type, id);
    }

    public Map<String, String> batchDestroyDCN(String type, String[] ids) throws DRSException {
        logger.debug(type + ":" + ids);
        return destroyService.batchDestroyDCN(type, ids);
    }

    /**
     * Every change method carries a target dcn, whereas registration also has dcn-less overloads.
     * Both values are logged and then forwarded.
     */
    public String changeDCNByECIF(String ecif, String dcn) throws DRSException {
        logger.debug("Ecif:" + ecif + "---->dcn:" + dcn);
        return changeService.changeDCNByECIF(ecif, dcn);
    }

    public String changeDCNByIDCard(String idCard, String dcn) throws DRSException {
        logger.debug("IDCard:" + idCard + "---->dcn:" + dcn);
        return changeService.changeDCNByIDCard(idCard, dcn);
    }

    public String changeDCNByMobile(String mobile, String dcn) throws DRSException {
        logger.debug("Mobile:" + mobile + "---->dcn:" + dcn);
        return changeService.changeDCNByMobile(mobile, dcn);
    }

    public String changeDCNByBankAccount(String bankAccount, String dcn) throws DRSException {
        logger.debug("BankAccount:" + bankAccount + "---->dcn:" + dcn);
        return changeService.changeDCNByBankAccount(bankAccount, dcn);
    }

    public String changeDCNByBankCard(String bankCard, String dcn) throws DRSException {
        logger.debug("BankCard:" + bankCard + "---->dcn:" + dcn);
        return changeService.changeDCNByBankCard(bankCard, dcn);
    }

    /**
     * Batch change sends one dcn together with every identifier in the array in a single service
     * call. As elsewhere, the array is logged by identity.
     */
    public Map<String, String> batchChangeDCNByECIF(String[] ecifs, String dcn) throws DRSException {
        logger.debug("Ecif:"+ecifs+"---->dcn:"+dcn);
        return changeService.batchChangeDCNByECIF(ecifs, dcn);
    }

    public Map<String, String> batchChangeDCNByIDCard(String[] idCards, String dcn) throws DRSException {
        logger.debug("IDCard:"+idCards+"---->dcn:"+dcn);
        return changeService.batchChangeDCNByIDCard(idCards, dcn);
    }

    public Map<String, String> batchChangeDCNByMobile(String[] mobiles, String dcn) throws DRSException {
        logger.debug("Mobile:"+mobiles+"---->dcn:"+dcn);
        return changeService.batchChangeDCNByMobile(mobiles, dcn);
    }

    public Map<String, String> batchChangeDCNByBankAccount(String[] bankAccounts, String dcn) throws DRSException {
        logger.debug("BankAccount:"+bankAccounts+"---->dcn:"+dcn);
        return changeService.batchChangeDCNByBankAccount(bankAccounts, dcn);
    }

    public Map<String, String> batchChangeDCNByBankCard(String[] bankCards, String dcn) throws DRSException {
        logger.debug("BankCard:"+bankCards+"---->dcn:"+dcn);
        return changeService.batchChangeDCNByBankCard(bankCards, dcn);
    }

    public String changeDCN(String type, String id, String dcn) throws DRSException {
        logger.debug(type + ":" + id + "---->dcn:" + dcn);
        return changeService.changeDCN(type, id, dcn);
    }

    public Map<String, String> batchChangeDCN(String type, String[] ids, String dcn) throws DRSException {
        logger.debug(type + ":" + ids + "---->dcn:" + dcn);
        return changeService.batchChangeDCN(type, ids, dcn);
    }

    /**
     * From here down, calls forward without any logging, so they leave no trace in this class's
     * log.
     */
    public String createDCNByCDCN(String dcn) throws DRSException {
        return manageService.createDCNByCDCN(dcn);
    }

    public String createDCNByRDCN(String dcn) throws DRSException {
        return manageService.createDCNByRDCN(dcn);
    }

    public String createDCNByADCN(String dcn) throws DRSException {
        return manageService.createDCNByADCN(dcn);
    }

    /**
     * List getters return the manage service's list as is. No copy is made here, so callers
     * receive the very object the service returned.
     */
    public List<DCN> getCDCN() throws DRSException {
        return manageService.getCDCN();
    }

    public List<DCN> getRDCN() throws DRSException {
        return manageService.getRDCN();
    }

    public List<DCN> getADCN() throws DRSException {
        return manageService.getADCN();
    }

    /**
     * The alloc methods return a single DCN from the manage service, while the get methods return
     * lists.
     */
    public DCN allocCDCN() throws DRSException {
        return manageService.allocCDCN();
    }

    public DCN allocRDCN() throws DRSException {
        return manageService.allocRDCN();
    }

    public DCN allocADCN() throws DRSException {
        return manageService.allocADCN();
    }

    /**
     * Type-keyed counterparts of the create, get and alloc methods above; type is passed as a
     * plain string.
     */
    public String createDCN(String type, String dcn) throws DRSException {
        return manageService.createDCN(type, dcn);
    }

    /**
     * Takes the old value first and the new value second; swapping the arguments would request the
     * reverse update.
     */
    public String updateDCN(String oldDCN, String newDCN) throws DRSException {
        return manageService.updateDCN(oldDCN, newDCN);
    }

    public String deleteDCN(String dcn) throws DRSException {
        return manageService.deleteDCN(dcn);
    }

    public List<DCN> getDCN() throws DRSException {
        return manageService.getDCN();
    }

    public List<DCN> getDCNByType(String type) throws DRSException {
        return manageService.getDCNByType(type);
    }

    public DCN allocDCNByType(String type) throws DRSException {
        return manageService.allocDCNByType(type);
    }

    public String changeStatus(String dcnID, String status) throws DRSException {
        return manageService.changeStatus(dcnID, status);
    }

    /**
     * Server control forwards the address, user name and password to the maintain service. Unlike
     * the identifier methods, these calls log nothing.
     */
    public String startServer(String addr, String username, String password) throws DRSException {
        return maintainService.startServer(addr, username, password);
    }

    public String stopServer(String addr, String username, String password) throws DRSException {
        return maintainService.stopServer(addr, username, password);
    }

    public String restartServer(String addr, String username, String password) throws DRSException {
        return maintainService.restartServer(addr, username, password);
    }

    public String getServerPID(String addr, String username, String password) throws DRSException {
            return maintainService.getServerPID(addr, username, password);
    }

    public Map<String, String> getServerConfig() throws DRSException {
        return maintainService.getServerConfig();
    }

    /**
     * The boolean result comes straight from the maintain service; config items are written one at
     * a time, while getServerConfig reads them all as a map.
     */
    public boolean updateServerConfig(String configItem, String configValue) throws DRSException {
        return maintainService.updateServerConfig(configItem, configValue);
    }

    public Map<String, Object> getNodeRole() throws DRSException {
        return monitorService.getNodeRole();
    }

    /**
     * A second view of node roles from the monitor service, keyed by the NodeRole type instead of
     * by string.
     */
    public Map<NodeRole, Object> getNodeRoleObject() throws DRSException {
        return monitorService.getNodeRoleObject();
    }

    /**
     * Plain accessors over the seven fields. Calling a setter after init replaces that one service
     * for all later calls on this client.
     */
    public IDRSQuery getQueryService() {
        return queryService;
    }

    public void setQueryService(IDRSQuery queryService) {
        this.queryService = queryService;
    }

    public IDRSRegistry getRegistryService() {
        return registryService;
    }

    public void setRegistryService(IDRSRegistry registryService) {
        this.registryService = registryService;
    }

    public IDRSDestroy getDestroyService() {
        return destroyService;
    }

    public void setDestroyService(IDRSDestroy destroyService) {
        this.destroyService = destroyService;
    }

    public IDRSChange getChangeService() {
        return changeService;
    }

    public void setChangeService(IDRSChange changeService) {
        this.changeService = changeService;
    }

    public IDRSManage getManageService() {
        return manageService;
    }

    public void setManageService(IDRSManage manageService) {
        this.manageService = manageService;
    }

    public IDRSMaintain getMaintainService() {
        return maintainService;
    }

    public void setMaintainService(IDRSMaintain maintainService) {
        this.maintainService = maintainService;
    }

    public IDRSMonitor getMonitorService() {
        return monitorService;
    }

    public void setMonitorService(IDRSMonitor monitorService) {
        this.monitorService = monitorService;
    }

    /**
     * Fills all seven fields at once. The order of the setter calls has no effect, because each
     * setter only stores its argument. The parameter order (query, registry, destroy, monitor,
     * change, manage, maintain) differs from the field order, so positional callers such as the
     * factory must match it exactly. Null arguments are stored as given.
     */
    @Override
    public void init(IDRSQuery query, IDRSRegistry registry, IDRSDestroy destroy, IDRSMonitor monitor, IDRSChange change, IDRSManage manage, IDRSMaintain maintain) {
        setChangeService(change);
        setDestroyService(destroy);
        setMaintainService(maintain);
        setManageService(manage);
        setMonitorService(monitor);
        setQueryService(query);
        setRegistryService(registry);
    }
}
