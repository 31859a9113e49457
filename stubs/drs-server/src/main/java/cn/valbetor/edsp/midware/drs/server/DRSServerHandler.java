package cn.valbetor.edsp.midware.drs.server;

import static cn.valbetor.edsp.midware.drs.common.DRSConstant.*;

import cn.valbetor.edsp.component.rpc.rpcx.RPCHandler;
import cn.valbetor.edsp.component.rpc.rpcx.handler.RPCResult;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.SimpleDRSConstant;
import cn.valbetor.edsp.midware.drs.common.model.DCN;
import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;
import cn.valbetor.edsp.midware.drs.common.util.JSONUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the DRS server's request handling: answers every request the DRS client sends
 * (sys.opera/sys.prcscd and input; reply sys.status S|F, sys.desc and output) from an in-memory
 * store: id -> DCN mappings per id type, DCN records, server config and node roles.
 */
public class DRSServerHandler implements RPCHandler {

	private final Map<String, Map<String, String>> mappings = new HashMap<String, Map<String, String>>();

	private final Map<String, DCN> dcns = new LinkedHashMap<String, DCN>();

	private final Map<String, String> serverConfig = new LinkedHashMap<String, String>();

	private final Map<String, List<String>> nodeRoles = new LinkedHashMap<String, List<String>>();

	public DRSServerHandler(Map<String, String> serverConfig, String activeNode) {
		this.serverConfig.putAll(serverConfig);
		nodeRoles.put(activeNode, new ArrayList<String>());
	}

	@Override
	public synchronized RPCResult handle(RPCResult request) {
		DRSDataArea req = DRSDataArea.buildWithMap(JSONUtil.parse(String.valueOf(request.getData())));
		DRSDataArea res = DRSDataArea.buildWithEmpty();
		res.getSys().putAll(req.getSys());
		try {
			dispatch(String.valueOf(req.getSys().get(PRCSCD)), req.getInput(), res.getOutput());
			res.getSys().put(STATUS, SUCCESS);
			res.getSys().put(DESC, SimpleDRSConstant.SUCCESS);
		} catch (DRSException e) {
			res.getSys().put(STATUS, FAIL);
			res.getSys().put(DESC, e.getMessage());
		}
		RPCResult result = new RPCResult();
		result.setData(JSONUtil.format(res.getMap()));
		return result;
	}

	/**
	 * prcscd is "<opera>.<method>"; the typed forms (…ByECIF, getCDCN, allocRDCN, …) carry their
	 * kind in input "type" already, so they share the generic method's work.
	 */
	private void dispatch(String prcscd, Map<String, Object> in, Map<String, Object> out) {
		String method = prcscd.substring(prcscd.indexOf(PERIOD) + 1)
				.replaceFirst("By(ECIF|IDCard|Mobile|BankAccount|BankCard|CDCN|RDCN|ADCN)$", "")
				.replaceFirst("^(get|alloc)[CRA]DCN$", "$1DCNByType");
		String type = (String) in.get(TYPE);
		String dcn = (String) in.get(DCN);
		switch (method) {
		case QUERYDCN:
			out.put(DCN, lookup(type, (String) in.get(ID)));
			break;
		case REGISTRYDCN:
			if (dcn == null) {
				out.put(DCN, register(type, (String) in.get(ID)));
			} else {
				map(type, (String) in.get(ID), dcn);
				out.put(RESULT, SimpleDRSConstant.SUCCESS);
			}
			break;
		case DESTROYDCN:
			out.put(DCN, destroy(type, (String) in.get(ID)));
			break;
		case CHANGEDCN:
			out.put(DCN, change(type, (String) in.get(ID), dcn));
			break;
		case BATCHQUERYDCN:
		case BATCHREGISTRYDCN:
		case BATCHDESTROYDCN:
		case BATCHCHANGEDCN:
			// every id is checked before any is changed, so a batch is applied whole or not at all
			if (!method.equals(BATCHREGISTRYDCN)) {
				for (Object id : (List<?>) in.get(IDS)) {
					lookup(type, (String) id);
				}
			}
			Map<String, String> each = new LinkedHashMap<String, String>();
			for (Object id : (List<?>) in.get(IDS)) {
				each.put((String) id, batch(method, type, (String) id, dcn));
			}
			if (method.equals(BATCHQUERYDCN)) {
				out.put(DCN, each);
			} else {
				out.put(DCNS, each);
			}
			break;
		case CREATEDCN:
			out.put(RESULT, create(type, dcn));
			break;
		case GETDCN:
			out.put(DCN, list(null));
			break;
		case GETDCNBYTYPE:
			out.put(DCN, list(type));
			break;
		case ALLOCDCNBYTYPE:
			out.put(DCN, alloc(type));
			break;
		case UPDATEDCN:
			update((String) in.get(OLDDCN), (String) in.get(NEWDCN));
			out.put(RESULT, SimpleDRSConstant.SUCCESS);
			break;
		case DELETEDCN:
			if (count(require(dcn).getDcnID()) > 0) {
				throw new DRSException("DCN[" + dcn + "]仍有客户映射，不能删除");
			}
			dcns.remove(dcn);
			out.put(RESULT, SimpleDRSConstant.SUCCESS);
			break;
		case CHANGESTATUS:
			touch(require(dcn)).setStatus((String) in.get(SimpleDRSConstant.STATUS));
			out.put(RESULT, SimpleDRSConstant.SUCCESS);
			break;
		case GETSERVERCONFIG:
			out.put(SERVERCONFIG, serverConfig);
			break;
		case UPDATESERVERCONFIG:
			serverConfig.put((String) in.get(CONFIGITEM), (String) in.get(CONFIGVALUE));
			out.put(RESULT, "true");
			break;
		case GETNODEROLE:
			out.put(DCN, nodeRoles);
			break;
		default:
			throw new DRSException("不支持的交易码[" + prcscd + "]");
		}
	}

	/** One id of a batch: its DCN after the batch's method. */
	private String batch(String method, String type, String id, String dcn) {
		if (method.equals(BATCHQUERYDCN)) {
			return lookup(type, id);
		}
		if (method.equals(BATCHDESTROYDCN)) {
			return destroy(type, id);
		}
		if (method.equals(BATCHCHANGEDCN)) {
			return change(type, id, dcn);
		}
		if (dcn == null) {
			return register(type, id);
		}
		return map(type, id, dcn);
	}

	/** Renames a DCN, its mappings with it. */
	private void update(String oldDCN, String newDCN) {
		DCN record = require(oldDCN);
		if (dcns.containsKey(newDCN)) {
			throw new DRSException("DCN[" + newDCN + "]已存在");
		}
		dcns.remove(oldDCN);
		touch(record).setDcnID(newDCN);
		dcns.put(newDCN, record);
		for (Map<String, String> ids : mappings.values()) {
			ids.replaceAll((id, d) -> d.equals(oldDCN) ? newDCN : d);
		}
	}

	private Map<String, String> ids(String type) {
		return mappings.computeIfAbsent(type, t -> new HashMap<String, String>());
	}

	private String lookup(String type, String id) {
		String dcn = ids(type).get(id);
		if (dcn == null) {
			throw new DRSException(type + "[" + id + "]未注册DCN");
		}
		return dcn;
	}

	/** An id already registered keeps its DCN; a new one gets the least used available C-dcn. */
	private String register(String type, String id) {
		String dcn = ids(type).get(id);
		if (dcn != null) {
			return dcn;
		}
		return map(type, id, alloc(DCN_C).getDcnID());
	}

	private String map(String type, String id, String dcn) {
		ids(type).put(id, require(dcn).getDcnID());
		return dcn;
	}

	private String destroy(String type, String id) {
		lookup(type, id);
		return ids(type).remove(id);
	}

	private String change(String type, String id, String dcn) {
		lookup(type, id);
		return map(type, id, dcn);
	}

	/** dcnNum is a count of new DCNs to number, or a comma-separated list of DCN ids. */
	private String create(String type, String dcnNum) {
		List<String> names = new ArrayList<String>();
		if (dcnNum.matches("\\d+")) {
			for (int n = 1; names.size() < Integer.parseInt(dcnNum); n++) {
				String name = type.substring(0, 1) + String.format("%02d", n);
				if (!dcns.containsKey(name)) {
					names.add(name);
				}
			}
		} else {
			for (String name : dcnNum.split(Pattern.quote(SimpleDRSConstant.NODES_COLON))) {
				if (dcns.containsKey(name.trim())) {
					throw new DRSException("DCN[" + name.trim() + "]已存在");
				}
				names.add(name.trim());
			}
		}
		String now = LocalDateTime.now().toString();
		for (String name : names) {
			dcns.put(name, new DCN(type, name, AVAILABLE, 0, 0, now, now));
		}
		return String.join(SimpleDRSConstant.NODES_COLON, names);
	}

	private List<DCN> list(String type) {
		List<DCN> list = new ArrayList<DCN>();
		for (DCN d : dcns.values()) {
			if (type == null || type.equals(d.getType())) {
				d.setMappingCounts(count(d.getDcnID()));
				list.add(d);
			}
		}
		return list;
	}

	private DCN alloc(String type) {
		return list(type).stream().filter(d -> AVAILABLE.equals(d.getStatus()))
				.min(Comparator.comparingLong(d -> d.getMappingCounts()))
				.orElseThrow(() -> new DRSException("没有可分配的" + type));
	}

	private long count(String dcn) {
		return mappings.values().stream().flatMap(m -> m.values().stream()).filter(dcn::equals).count();
	}

	private DCN require(String dcn) {
		DCN record = dcns.get(dcn);
		if (record == null) {
			throw new DRSException("DCN[" + dcn + "]不存在");
		}
		return record;
	}

	private DCN touch(DCN record) {
		record.setGmt_modified(LocalDateTime.now().toString());
		return record;
	}
}
