/*
 * A bean factory post-processor that Spring runs after bean definitions are loaded and before
 * regular beans are instantiated. It walks every registered bean name and fetches that name's
 * definition without changing it.
 */
package ru.bravania.damask.damask_sync_api.component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.stereotype.Component;

@Component
public class PostProcessor implements BeanFactoryPostProcessor {

  private final static Logger log = LoggerFactory.getLogger(PostProcessor.class);

  @Override
  public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    for (String beanName : beanFactory.getBeanDefinitionNames()) {
      beanFactory.getBeanDefinition(beanName);
    }
  }

}
