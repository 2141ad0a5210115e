/*
 * Runs a complete round trip against a real database: starts the ToriStandInServer, opens one
 * EntityManager on the "backend-test" persistence unit and wires it into an anonymous entity
 * service, which in turn backs an anonymous coded tree service. It then creates a top Org with two
 * child Orgs, prints the whole tree as XML, and runs a paged SQL query over the same table,
 * printing the resulting Dataset as JSON. Every write runs in its own begin/commit on that one
 * EntityManager. The finally block closes the manager, the factory and the server in reverse order
 * of creation.
 */
package com.cyrevel.example;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.service.AbstractCodingTreeServiceBean;
import cn.com.cyrevel.framework.service.AbstractExEntityService;
import cn.com.cyrevel.framework.service.AbstractExtendSqlService;
import cn.com.cyrevel.framework.service.ExtendEntityService;
import cn.com.cyrevel.framework.utils.TreeEntityUtils;
import cn.com.cyrevel.framework.utils.TreeXmlUtils;

import com.cyrevel.httpclient.server.ToriStandInServer;
import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.sql.DataSource;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * One use of the library by an application: a coded tree printed as tree XML, and a paged SQL query
 * printed as JSON. The host's part (the user service, the EntityManager, the transactions) is done
 * here.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        ToriStandInServer server = ToriStandInServer.start();
        EntityManagerFactory factory = Persistence.createEntityManagerFactory("backend-test");
        final EntityManager entityManager = factory.createEntityManager();
        try {
            // The entity service only hands out the shared EntityManager; main begins and commits
            // the transactions itself.
            final AbstractExEntityService entityService = new AbstractExEntityService() {
                @Override
                public EntityManager getEntityManager() {
                    return entityManager;
                }
            };
            // The tree service reaches persistence only through getExtendEntityService, so its
            // writes join whatever transaction main has open on the shared EntityManager.
            AbstractCodingTreeServiceBean treeService = new AbstractCodingTreeServiceBean() {
                @Override
                public ExtendEntityService getExtendEntityService() {
                    return entityService;
                }
            };

            Org company = new Org("Company");
            // The top node is committed before any child is created, because each child below is
            // attached by company.getId().
            entityManager.getTransaction().begin();
            treeService.createTopElement(company, "example");
            entityManager.getTransaction().commit();
            // Each child gets its own transaction, so if the second one fails, the first stays
            // committed.
            for (String name : new String[] { "Sales", "Works" }) {
                entityManager.getTransaction().begin();
                treeService.createSubElement(company.getId(), new Org(name), "example");
                entityManager.getTransaction().commit();
            }

            // getAllElement yields the nodes as a flat list; constructTree links them into a tree
            // before TreeXmlUtils renders it.
            List<Org> orgs = treeService.getAllElement(Org.class, "example");
            System.out.println(TreeXmlUtils.constructTreeXml(TreeEntityUtils.constructTree(orgs)));

            AbstractExtendSqlService sqlService = new AbstractExtendSqlService() {
                @Override
                public DataSource getDataSource() {
                    // A new MysqlDataSource is built on every call to getDataSource.
                    MysqlDataSource dataSource = new MysqlDataSource();
                    dataSource.setUrl("jdbc:mysql://127.0.0.1:3306/backend_test?useSSL=false");
                    dataSource.setUser("root");
                    return dataSource;
                }
            };
            // init runs once, before the first query on this service.
            sqlService.init();
            // The value 2 for :layer picks the two children, since a top node is layer 1 and each
            // level adds one (the codes look like 001 and 001001). The Page asks for up to 10 rows
            // starting at row 0.
            Dataset codes = sqlService.queryBySqlWithParaAndPage(
                    "select NAME, CODE from EXAMPLE_ORG where LAYER = :layer order by CODE",
                    Collections.singletonMap("layer", 2), new Page(0, 10), "example");
            System.out.println(new ObjectMapper().writeValueAsString(codes));
        } finally {
            entityManager.close();
            factory.close();
            server.stop();
        }
    }
}
