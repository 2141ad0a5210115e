/*
 * Builds JPQL queries over one entity, aliased as o, from a QuerySettings object: select list,
 * from clause, a where clause from its criteria, ordering, paging and named parameter values. Each
 * public method appends the query text to one StringBuilder, so the helpers must run in select,
 * from, where, order sequence. While that text is built, a map collects parameter values keyed by
 * property name with dots removed. The Query is then created from the EntityManager and the map is
 * bound to it. The plain variants join criteria with and, the Or variants with or, and the count
 * variants select count(o.id) without fields, order or paging.
 */
package cn.com.cyrevel.framework.query;

import cn.com.pzhsteel.mes.domain.AbstractEntity;
import cn.com.pzhsteel.utils.LogUtils;
import cn.com.cyrevel.framework.query.criterion.OrCriterion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public abstract class JpaQueryBuilder {
	
	/**
	 * Names of criteria whose value is bound as a named parameter; any other criterion adds only
	 * its expression text.
	 */
	private static List<String> paraCriterion = new ArrayList<String>();
	static {
		paraCriterion.add("eq");
		paraCriterion.add("ge");
		paraCriterion.add("gt");
		paraCriterion.add("le");
		paraCriterion.add("like");
		paraCriterion.add("lt");
		paraCriterion.add("notEq");
		paraCriterion.add("sizeEq");
		paraCriterion.add("sizeGe");
		paraCriterion.add("sizeGt");
		paraCriterion.add("sizeLe");
		paraCriterion.add("sizeLt");
		paraCriterion.add("sizeNotEq");
		paraCriterion.add("like");
		paraCriterion.add("startsWith");
		paraCriterion.add("endWith");
	}


	/**
	 * The result has the shape select o.field from fully.qualified.Entity o where expr and expr
	 * order by o.setting.
	 */
	public static <T extends AbstractEntity> Query createQuery(final EntityManager em, final QuerySettings<T> querySettings) {
		StringBuilder qlSb = new StringBuilder();
		Map<String,Object> parasMap = new HashMap<String,Object>();
		qlSb.append("select ");
		setFields(querySettings, qlSb);
		setEntity(querySettings, qlSb);
		setCriterions(querySettings, qlSb, parasMap);
		setOrder(querySettings, qlSb);
		LogUtils.getSingleton().debug("JPQL = ["+qlSb.toString()+"]");
		
		// Parameters can only be bound once the Query exists, so the map is filled while the text
		// is built and applied afterwards in setPage.
		Query query=em.createQuery(qlSb.toString());
		setPage(querySettings, parasMap, query);
		
		return query;
	}

	public static <T extends AbstractEntity> Query createOrQuery(final EntityManager em, final QuerySettings<T> querySettings) {
		StringBuilder qlSb = new StringBuilder();
		Map<String,Object> parasMap = new HashMap<String,Object>();
		qlSb.append("select ");
		setFields(querySettings, qlSb);
		setEntity(querySettings, qlSb);
		setCriterionsOr(querySettings, qlSb, parasMap);
		setOrder(querySettings, qlSb);
		LogUtils.getSingleton().debug("JPQL = ["+qlSb.toString()+"]");
		
		Query query=em.createQuery(qlSb.toString());
		setPage(querySettings, parasMap, query);
		
		return query;
	}
	
	/**
	 * Paging is not applied here, so the count covers every row that matches the or-joined
	 * criteria.
	 */
	public static <T extends AbstractEntity> Query createCountOrQuery(final EntityManager em, final QuerySettings<T> querySettings) {
		StringBuilder qlSb = new StringBuilder();
		Map<String,Object> parasMap = new HashMap<String,Object>();
		qlSb.append("select count(o.id) ");
		setEntity(querySettings, qlSb);
		setCriterionsOr(querySettings, qlSb, parasMap);
		LogUtils.getSingleton().debug("JPQL = ["+qlSb.toString()+"]");
		
		Query query=em.createQuery(qlSb.toString());
		setParameters(query, parasMap);
		
		return query;
	}
	
	public static <T extends AbstractEntity> Query createCountQuery(final EntityManager em, final QuerySettings<T> querySettings) {
		StringBuilder qlSb = new StringBuilder();
		Map<String,Object> parasMap = new HashMap<String,Object>();
		qlSb.append("select count(o.id) ");
		setEntity(querySettings, qlSb);
		setCriterions(querySettings, qlSb, parasMap);
		LogUtils.getSingleton().debug("JPQL = ["+qlSb.toString()+"]");
	
		Query query=em.createQuery(qlSb.toString());
		setParameters(query, parasMap);
		
		return query;
	}

	private static <T> void setPage(final QuerySettings<T> querySettings,Map<String,Object> parasMap, Query query) {
		Page page = querySettings.getPage();
		// Paging applies only when a page is given and its max results is positive; zero or less
		// returns all rows. Parameters are bound either way.
		if (page != null && page.getMaxResults() > 0) {
			query.setFirstResult(page.getFirstResult());
			query.setMaxResults(page.getMaxResults());
		}
		setParameters(query, parasMap);
	}
	
	private static void setParameters(Query query, Map<String, Object> parasMap) {
		for (String nameParameter : parasMap.keySet()) {
			// Keys built by the criterion helpers already have their dots removed, so this
			// replacement changes nothing for them.
			query.setParameter(nameParameter.replaceAll("\\.", ""), parasMap.get(nameParameter));
		}
	}

	private static <T> void setOrder(final QuerySettings<T> querySettings, StringBuilder qlSb) {
		List<OrderSetting> orderSettings = querySettings.getOrderSettings();
		int orderSize=orderSettings.size();
		if (orderSize>0) {
			qlSb.append(" order by ");
			for (int iPara=0;iPara < orderSize; iPara++) {
				// Each OrderSetting is written through its string form with o. in front, so two
				// settings give order by o.first, o.second.
				qlSb.append(" o.").append(orderSettings.get(iPara));
				if (iPara!=orderSize-1) {
					qlSb.append(",");
				}
			}
		}else {
			return;
		}
	}
	
	private static <T> void setCriterionsOr(final QuerySettings<T> querySettings, StringBuilder qlSb, Map<String,Object> parasMap) {
		boolean loop = true;
		int i = 0;
		Set<QueryCriterion> criterions = querySettings.getCriterions();
		// With no criteria, no where clause is written and the parameter map stays empty.
		if (criterions.size()>0) {
			qlSb.append(" where ");
			for (QueryCriterion c:criterions) {
				// For a property ending in subOrganizationIds, the counter i is appended to both
				// the expression text and the parameter key. The first such criterion therefore
				// gets suffix 0 and the next gets 1, which keeps their names apart. Other criteria
				// use the plain name, so two of them on the same property share one map entry and
				// the later value replaces the earlier.
				if (c.getPropName().endsWith("subOrganizationIds") ){
					if (loop) {
						qlSb.append(c.getExpre()+i);
						loop = false;
					}else {
						// Every criterion after the first is joined with or and wrapped in
						// parentheses, while the first is left bare, giving A or (B) or (C).
						qlSb.append(" or (").append(c.getExpre()+i);
						qlSb.append(") ");
					}
					if (paraCriterion.contains(c.getCriterionName())) {
						parasMap.put(c.getPropName().replaceAll("\\.", "") + i,c.getPropValue());
					}
					i++;
				}else {
					if (loop) {
						qlSb.append(c.getExpre());
						loop = false;
					}else {
						qlSb.append(" or (").append(c.getExpre());
						qlSb.append(") ");
					}
					if (paraCriterion.contains(c.getCriterionName())) {
						parasMap.put(c.getPropName().replaceAll("\\.", ""),c.getPropValue());
					}
				}
			}
		}else {
			return;
		}
	}

	private static <T> void setCriterions(final QuerySettings<T> querySettings, StringBuilder qlSb, Map<String,Object> parasMap) {
		boolean loop = true;
		Set<QueryCriterion> criterions = querySettings.getCriterions();
		if (criterions.size()>0) {
			qlSb.append(" where ");
			for (QueryCriterion c:criterions) {
				// The loop flag marks the first criterion, which gets no leading and.
				if (loop) {
					qlSb.append(c.getExpre());
					loop = false;
				}else {
					qlSb.append(" and ").append(c.getExpre());
				}
				if (paraCriterion.contains(c.getCriterionName())) {
					parasMap.put(c.getPropName().replaceAll("\\.", ""),c.getPropValue());
				}else if("or".equals(c.getCriterionName())){
					OrCriterion oc = (OrCriterion) c;
					LogUtils.getSingleton().info("Expre = " + oc.getCriterons());
					QueryCriterion[] qcs = oc.getCriterons();
					for (QueryCriterion qc : qcs) {
						if (paraCriterion.contains(qc.getCriterionName())) {
							parasMap.put(qc.getPropName().replaceAll("\\.", ""),qc.getPropValue());
						}
					}
				}
			}
		}else {
			return;
		}
	}

	private static <T> void setEntity(final QuerySettings<T> querySettings, StringBuilder qlSb) {
		// getName gives the fully qualified class name, so the from clause names the entity class
		// by its full package path.
		String entityName = querySettings.getEntityClass().getName();
		qlSb.append(" from ").append(entityName).append(" o ");
	}

	private static <T> void setFields(final QuerySettings<T> querySettings, StringBuilder qlSb) {
		List<String> fields = querySettings.getFields();
		int fieldSize=fields.size();
		if (fieldSize>0) {
			for (int iField=0;iField<fieldSize;iField++) {
				// A field containing a parenthesis is treated as a function call and gets o.
				// inserted after the first one, so count(id) becomes count(o.id); any other field
				// is simply prefixed, so name becomes o.name.
				if (fields.get(iField).contains("(") && fields.get(iField).contains("(")) {
					qlSb.append(fields.get(iField).substring(0,fields.get(iField).indexOf("(")+1)).append("o.").append(fields.get(iField).substring(fields.get(iField).indexOf("(")+1));
				}else {
					qlSb.append("o.").append(fields.get(iField));
				}
				
				if (iField!=fieldSize-1) {
					qlSb.append(",");
				}
			}
		}else {
			// With no fields listed, the whole entity o is selected.
			qlSb.append("o ");
		}
	}
	
}
